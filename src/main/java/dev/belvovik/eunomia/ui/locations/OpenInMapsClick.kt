/*
 * Click handler that tries to open the given point in a maps app, labelled with the location name
 * read from the state at click time.
 */
package dev.belvovik.eunomia.ui.locations

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import dev.belvovik.eunomia.domain.location.GeoPoint

internal class OpenInMapsClick(private val context: Context, private val point: GeoPoint, private val noMapsApp: String, private val state: State<LocationEditUiState>) : Function0<Unit> {
    override fun invoke() {
        // When openInMaps reports failure, the user gets a short toast with the supplied message
        // instead.
        if (!openInMaps(context, point, state.value.name)) {
            Toast.makeText(context, noMapsApp, Toast.LENGTH_SHORT).show()
        }
    }
}
