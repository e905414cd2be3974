/*
 * A callback object that passes the given task to the view model's toggleCompleted method.
 */
package dev.belvovik.eunomia.ui.calendar

import dev.belvovik.eunomia.domain.model.Task

internal class ToggleCompletedAction(
    private val viewModel: CalendarViewModel,
) : (Task) -> Unit {
    override fun invoke(task: Task) {
        viewModel.toggleCompleted(task)
    }
}
