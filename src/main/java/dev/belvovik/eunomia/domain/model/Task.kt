package dev.belvovik.eunomia.domain.model

import java.time.Instant

/**
 * A to-do item. All timestamps are [Instant]s.
 *
 * @property dueDate optional due timestamp.
 * @property recurrenceRule optional RFC 5545 RRULE string; null means non-recurring.
 * @property version record version.
 * @property deletedAt non-null when deleted.
 */
data class Task(
    val id: String,
    val title: String,
    val notes: String? = null,
    val categoryId: String? = null,
    val dueDate: Instant? = null,
    val recurrenceRule: String? = null,
    val completed: Boolean = false,
    val priority: TaskPriority = TaskPriority.NONE,
    val parentTaskId: String? = null,
    val locationId: String? = null,
    val version: Int = 1,
    val updatedAt: Instant = Instant.EPOCH,
    val deletedAt: Instant? = null,
) {
    /**
     * Any non-null rule counts as recurring, even one RecurrenceEngine cannot parse and so yields
     * no occurrences for.
     */
    val isRecurring: Boolean get() = recurrenceRule != null
    /**
     * Only checks that a parent link is set, not that the parent task exists.
     */
    val isSubtask: Boolean get() = parentTaskId != null
}
