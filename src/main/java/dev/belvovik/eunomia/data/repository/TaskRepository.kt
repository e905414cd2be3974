/*
 * Declares task storage: upsert, delete by id, a live list Flow, and a single lookup that may
 * return null.
 */
package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.domain.model.Task

import kotlinx.coroutines.flow.Flow

interface TaskRepository {
    suspend fun upsert(task: Task)

    suspend fun delete(taskId: String)

    fun observeTasks(): Flow<List<Task>>

    suspend fun getTask(taskId: String): Task?
}
