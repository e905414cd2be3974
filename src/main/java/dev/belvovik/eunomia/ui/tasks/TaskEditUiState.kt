/*
 * Holds the immutable state of the screen that creates or edits a task. It carries the form field
 * values, the category, location and parent lists those fields choose from, flags for validation
 * and loading, and flags for whether the task was saved or deleted. As a data class, it is updated
 * by making new instances with copy(), and equality compares every field.
 */
package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import dev.belvovik.eunomia.domain.recurrence.RecurrencePreset
import java.time.Instant

data class TaskEditUiState(
    val isLoading: Boolean = true,
    val originalTask: Task? = null,
    val title: String = "",
    val titleError: Boolean = false,
    val notes: String = "",
    val categoryId: String? = null,
    val categories: List<Category> = emptyList(),
    val locationId: String? = null,
    val locations: List<SavedLocation> = emptyList(),
    val dueDate: Instant? = null,
    val recurrence: RecurrencePreset = RecurrencePreset.None,
    val priority: TaskPriority = TaskPriority.NONE,
    val parentTaskId: String? = null,
    val availableParents: List<Task> = emptyList(),
    val canHaveParent: Boolean = true,
    val isSaved: Boolean = false,
    val isDeleted: Boolean = false,
) {
    /**
     * This is computed rather than stored, so it cannot disagree with originalTask; it is false
     * while originalTask is null.
     */
    val isEditing: Boolean get() = originalTask != null
}
