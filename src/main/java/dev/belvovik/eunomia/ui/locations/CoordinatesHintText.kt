/*
 * Shows the supporting text under the coordinates field, reading the shared edit state each time
 * it composes so the text keeps up with it.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import dev.belvovik.eunomia.R

internal class CoordinatesHintText(private val state: State<LocationEditUiState>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (state.value.coordinatesError) {
                stringResource(R.string.location_edit_field_coordinates_error)
            } else {
                stringResource(R.string.location_edit_field_coordinates_hint)
            },
        )
    }
}
