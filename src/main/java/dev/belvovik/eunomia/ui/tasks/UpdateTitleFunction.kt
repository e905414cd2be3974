/*
 * Forwards edited title text to the view model as a callback.
 */
package dev.belvovik.eunomia.ui.tasks

internal class UpdateTitleFunction(
  private val viewModel: TaskEditViewModel,
) : Function1<String, Unit> {
  override fun invoke(title: String) {
    viewModel.updateTitle(title)
  }
}
