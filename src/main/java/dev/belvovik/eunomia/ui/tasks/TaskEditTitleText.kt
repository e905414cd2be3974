/*
 * Renders the screen heading. On each composition it picks either the edit string resource or the
 * new-task string resource, based on the UI state's editing flag.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

internal class TaskEditTitleText(
  private val state: State<TaskEditUiState>,
) {
  @Composable
  operator fun invoke() {
    Text(
      text = stringResource(
        if (state.value.isEditing)
          dev.belvovik.eunomia.R.string.task_edit_title_edit
        else
          dev.belvovik.eunomia.R.string.task_edit_title_new
      ),
    )
  }
}
