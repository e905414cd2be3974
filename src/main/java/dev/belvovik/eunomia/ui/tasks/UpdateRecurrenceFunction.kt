/*
 * Forwards a chosen recurrence preset to the view model wherever a one-argument callback is
 * expected.
 */
package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.recurrence.RecurrencePreset

internal class UpdateRecurrenceFunction(
  private val viewModel: TaskEditViewModel,
) : Function1<RecurrencePreset, Unit> {
  override fun invoke(recurrence: RecurrencePreset) {
    viewModel.updateRecurrence(recurrence)
  }
}
