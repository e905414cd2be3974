/*
 * Shows the screen title, picking the edit string or the new-location string from the state's
 * editing flag each time it composes.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import dev.belvovik.eunomia.R

internal class EditTitleText(private val state: State<LocationEditUiState>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (state.value.isEditing) stringResource(R.string.location_edit_title_edit) else stringResource(R.string.location_edit_title_new))
    }
}
