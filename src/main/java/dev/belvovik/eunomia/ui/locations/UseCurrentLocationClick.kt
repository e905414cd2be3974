/*
 * Click handler that gets the current location right away when the permission is already held and
 * otherwise starts the permission request instead.
 */
package dev.belvovik.eunomia.ui.locations

internal class UseCurrentLocationClick(private val viewModel: LocationEditViewModel, private val requestPermission: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        if (viewModel.hasLocationPermission()) viewModel.useCurrentLocation() else requestPermission()
    }
}
