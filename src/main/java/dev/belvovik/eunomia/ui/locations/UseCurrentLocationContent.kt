/*
 * Supplies the content of the use-current-location button as a leading indicator followed by the
 * label. The indicator follows the state's locating flag each time it composes, so the button
 * shows progress while a location is being fetched and the location icon otherwise.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.belvovik.eunomia.R

internal class UseCurrentLocationContent(private val state: State<LocationEditUiState>) {
    @Composable
    operator fun RowScope.invoke() {
        // The spinner and the icon are both 18 dp, so the label does not shift when one replaces
        // the other.
        if (state.value.isLocating) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Icon(
                imageVector = Icons.Filled.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
        }
        Text(
            text = stringResource(R.string.location_edit_use_current),
            modifier = Modifier.padding(start = 8.dp),
        )
    }
}
