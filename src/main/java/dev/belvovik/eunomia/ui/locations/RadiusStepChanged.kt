/*
 * Sends the selected radius step number to the view model's radius-step selection.
 */
package dev.belvovik.eunomia.ui.locations

private class RadiusStepChanged(private val viewModel: LocationEditViewModel) : Function1<Int, Unit> {
    override fun invoke(step: Int) {
        viewModel.selectRadiusStep(step)
    }
}
