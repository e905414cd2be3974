/*
 * Click action for a task row that passes the row's task to onTaskClick.
 */
package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.Task

internal class TaskListOpenTaskAction(
    private val onTaskClick: (Task) -> Unit,
    private val row: TaskListRow.TaskItem,
) : () -> Unit {
    override fun invoke() {
        onTaskClick(row.task)
    }
}
