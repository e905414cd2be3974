/*
 * Sends each edited name string to the view model's name update unchanged.
 */
package dev.belvovik.eunomia.ui.locations

private class NameUpdater(private val viewModel: LocationEditViewModel) : Function1<String, Unit> {
    override fun invoke(name: String) {
        viewModel.updateName(name)
    }
}
