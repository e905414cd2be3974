/*
 * Immutable snapshot of the task list screen, holding display rows, categories, the chosen
 * category and priority, a completed-task toggle and a loading flag.
 */
package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.TaskPriority

/**
 * Default values give the starting state: empty lists, no category or priority selected,
 * showCompleted false and isLoading true.
 */
data class TaskListUiState(
    val rows: List<TaskListRow> = emptyList(),
    val categories: List<Category> = emptyList(),
    val selectedCategoryId: String? = null,
    val selectedPriority: TaskPriority? = null,
    val showCompleted: Boolean = false,
    val isLoading: Boolean = true,
)
