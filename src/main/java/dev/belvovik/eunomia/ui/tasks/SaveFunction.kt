/*
 * Wraps the view model's save as a plain callback for UI code.
 */
package dev.belvovik.eunomia.ui.tasks

internal class SaveFunction(
  private val viewModel: TaskEditViewModel,
) : Function0<Unit> {
  override fun invoke() {
    viewModel.save()
  }
}
