/*
 * Forwards a chosen location, possibly null, to the view model as a callback.
 */
package dev.belvovik.eunomia.ui.tasks

internal class SelectLocationFunction(
  private val viewModel: TaskEditViewModel,
) : Function1<String?, Unit> {
  override fun invoke(location: String?) {
    viewModel.selectLocation(location)
  }
}
