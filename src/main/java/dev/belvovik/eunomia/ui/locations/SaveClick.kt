/*
 * Click handler that asks the view model to save the current edit.
 */
package dev.belvovik.eunomia.ui.locations

private class SaveClick(private val viewModel: LocationEditViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.save()
    }
}
