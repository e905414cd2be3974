package dev.belvovik.eunomia.notifications

import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.recurrence.RecurrenceEngine
import java.time.Duration
import java.time.Instant

/** Keeps one reminder alarm per task in step with the task. */
interface ReminderScheduler {
    /** Sets the task's alarm at [nextReminderTrigger], or cancels it when there is none. */
    fun updateSchedule(task: Task)
    fun cancel(taskId: String)
    /** Re-arms the task's reminder [SNOOZE_DURATION] from now. */
    fun snooze(taskId: String, title: String)
}

/** How long Snooze puts a reminder off. */
val SNOOZE_DURATION: Duration = Duration.ofMinutes(10)

/**
 * When the task's reminder should fire: its due date while that is still ahead, else, for a
 * recurring task, the series' next occurrence after [now]. None for a completed, deleted or
 * undated task, or a one-off task already past due.
 */
fun nextReminderTrigger(task: Task, now: Instant): Instant? {
    val due = task.dueDate ?: return null
    if (task.completed || task.deletedAt != null) return null
    if (due.isAfter(now)) return due
    val rule = task.recurrenceRule ?: return null
    return RecurrenceEngine.nextOccurrence(anchor = due, recurrenceRule = rule, after = now)
}
