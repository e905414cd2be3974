/*
 * Shows the name field's error message only while the state's name-error flag is set.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import dev.belvovik.eunomia.R

internal class NameErrorText(private val state: State<LocationEditUiState>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // When the flag is clear nothing is emitted, so no blank text takes up space.
        if (state.value.nameError) Text(stringResource(R.string.location_edit_field_name_error))
    }
}
