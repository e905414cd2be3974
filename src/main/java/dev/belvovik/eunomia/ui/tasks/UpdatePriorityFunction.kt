/*
 * Forwards a selected task priority to the view model as a plain function value.
 */
package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.TaskPriority

internal class UpdatePriorityFunction(
  private val viewModel: TaskEditViewModel,
) : Function1<TaskPriority, Unit> {
  override fun invoke(priority: TaskPriority) {
    viewModel.updatePriority(priority)
  }
}
