/*
 * Click handler that reveals the map by setting the shared flag to true; it never sets it back to
 * false.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.runtime.MutableState

private class ShowMapClick(private val showMap: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showMap.value = true
    }
}
