package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.Task

/** A row in the list: either a group header or a task. */
sealed interface TaskListRow {
    /**
     * Prefixes keep header and task keys distinct even when a category and a task share an id.
     */
    val key: String

    data class GroupHeader(val category: Category?) : TaskListRow {
        override val key: String = "header:${category?.id ?: "none"}"
    }

    data class TaskItem(val task: Task, val category: Category?) : TaskListRow {
        override val key: String = "task:${task.id}"
    }
}
