/*
 * Completion-toggle action for a task row that hands the row's task to toggleCompleted.
 */
package dev.belvovik.eunomia.ui.tasks

internal class TaskListToggleCompletedAction(
    private val viewModel: TaskListViewModel,
    private val row: TaskListRow.TaskItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleCompleted(row.task)
    }
}
