/*
 * Passes a due-date instant, which may be null, on to the view model.
 */
package dev.belvovik.eunomia.ui.tasks

import java.time.Instant

internal class UpdateDueDateFunction(
  private val viewModel: TaskEditViewModel,
) : Function1<Instant?, Unit> {
  override fun invoke(dueDate: Instant?) {
    viewModel.updateDueDate(dueDate)
  }
}
