/*
 * Forwards edited notes text to the view model as a callback.
 */
package dev.belvovik.eunomia.ui.tasks

internal class UpdateNotesFunction(
  private val viewModel: TaskEditViewModel,
) : Function1<String, Unit> {
  override fun invoke(notes: String) {
    viewModel.updateNotes(notes)
  }
}
