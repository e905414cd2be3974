/*
 * Renders the task list row at a lazy list index. A GroupHeader becomes a category header. A
 * TaskItem becomes a TaskRow whose toggle and click actions are built for that row, sending
 * completion changes to the view model and opening the task via onTaskClick.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.belvovik.eunomia.domain.model.Task

/** Renders a task list row either as a category header or as a task. */
private class TaskListRowItem(
    private val items: List<TaskListRow>,
    private val darkTheme: Boolean,
    private val viewModel: TaskListViewModel,
    private val onTaskClick: (Task) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes into items, so index must be below items.size.
        when (val row = items[index]) {
            is TaskListRow.GroupHeader -> GroupHeaderRow(row.category, darkTheme)
            is TaskListRow.TaskItem ->
                TaskRow(
                    task = row.task,
                    darkTheme = darkTheme,
                    onToggleCompleted = TaskListToggleCompletedAction(viewModel, row),
                    onClick = TaskListOpenTaskAction(onTaskClick, row),
                )
        }
    }
}
