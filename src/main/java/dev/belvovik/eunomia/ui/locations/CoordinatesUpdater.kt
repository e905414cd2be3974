/*
 * Adapts a text-change callback so each new coordinates string goes to the view model unchanged.
 */
package dev.belvovik.eunomia.ui.locations

private class CoordinatesUpdater(private val viewModel: LocationEditViewModel) : Function1<String, Unit> {
    override fun invoke(coordinates: String) {
        viewModel.updateCoordinates(coordinates)
    }
}
