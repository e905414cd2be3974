/*
 * Forwards a chosen parent, which may be null, to the view model's selection.
 */
package dev.belvovik.eunomia.ui.tasks

internal class SelectParentFunction(
  private val viewModel: TaskEditViewModel,
) : Function1<String?, Unit> {
  override fun invoke(parent: String?) {
    viewModel.selectParent(parent)
  }
}
