/*
 * Forwards a chosen category, possibly null, to the view model as a callback.
 */
package dev.belvovik.eunomia.ui.tasks

internal class SelectCategoryFunction(
  private val viewModel: TaskEditViewModel,
) : Function1<String?, Unit> {
  override fun invoke(category: String?) {
    viewModel.selectCategory(category)
  }
}
