/*
 * Renders a top-bar action that reads the current UI state on each composition. When the editing
 * flag is set, it shows an icon button that calls the view model's delete directly.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Delete button in the top bar, shown only when editing an existing task.
internal class TaskEditDeleteAction(
  private val viewModel: TaskEditViewModel,
  private val state: State<TaskEditUiState>,
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    // Reading state.value here lets recomposition add or drop the button when the flag changes.
    if (state.value.isEditing) {
      IconButton(
        onClick = viewModel::delete,
      ) {
        Icon(Icons.Filled.Delete, contentDescription = null)
      }
    }
  }
}
