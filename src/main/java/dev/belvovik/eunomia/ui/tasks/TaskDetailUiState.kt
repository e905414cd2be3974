/*
 * Immutable snapshot of the task detail screen, built whole each time its data changes.
 */
package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task

data class TaskDetailUiState(
    val isLoading: Boolean = true,
    val task: Task? = null,
    val category: Category? = null,
    val location: SavedLocation? = null,
    val parentTask: Task? = null,
    val subtasks: List<Task> = emptyList(),
    val notFound: Boolean = false,
) {
    /**
     * True only when a loaded task has a parent; false while task is null.
     */
    val isSubtask: Boolean
        get() = task?.parentTaskId != null
}
