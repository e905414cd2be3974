package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.notifications.ReminderScheduler
import kotlinx.coroutines.flow.Flow

// Decorator: persists the mutation in the wrapped repository first, then keeps the
// reminder schedule in sync.
class ReminderSchedulingTaskRepository(
    private val delegate: TaskRepository,
    private val reminderScheduler: ReminderScheduler,
) : TaskRepository {

    override suspend fun upsert(task: Task) {
        // If this throws, updateSchedule is skipped and the schedule stays as it was.
        delegate.upsert(task)
        reminderScheduler.updateSchedule(task)
    }

    override suspend fun delete(taskId: String) {
        delegate.delete(taskId)
        // Runs whether or not a task with taskId existed, since delegate.delete reports nothing.
        reminderScheduler.cancel(taskId)
    }

    override suspend fun getTask(taskId: String): Task? = delegate.getTask(taskId)

    override fun observeTasks(): Flow<List<Task>> = delegate.observeTasks()
}
