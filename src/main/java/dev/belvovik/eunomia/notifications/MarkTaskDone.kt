package dev.belvovik.eunomia.notifications

import dev.belvovik.eunomia.data.repository.TaskRepository

/**
 * Marks the task identified by [taskId] as done by reading it from [repository] and writing
 * back a copy with [dev.belvovik.eunomia.domain.model.Task.completed] set to true.
 *
 * If the task is not found this is a no-op.
 */
suspend fun markTaskDone(repository: TaskRepository, taskId: String) {
    val task = repository.getTask(taskId) ?: return
    // The copy keeps every other field; a task already done is simply written again.
    repository.upsert(task.copy(completed = true))
}
