/*
 * Supplies top-bar action content that shows a delete button only when the state says an existing
 * location is being edited.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class DeleteActionContent(private val viewModel: LocationEditViewModel, private val state: State<LocationEditUiState>) {
    @Composable
    operator fun RowScope.invoke() {
        // For a new location nothing is emitted, so the action row stays empty.
        if (state.value.isEditing) {
            IconButton(onClick = viewModel::delete, content = LocationEditIcons.delete)
        }
    }
}
