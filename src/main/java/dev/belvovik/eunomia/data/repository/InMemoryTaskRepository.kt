/*
 * Stores tasks in memory as a map keyed by id inside a state flow; writes swap in a new map
 * atomically and observers receive each resulting snapshot. The observed list omits tasks with
 * deletedAt set.
 */
package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.domain.model.Task
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class InMemoryTaskRepository : TaskRepository {
    private val tasks = MutableStateFlow<Map<String, Task>>(emptyMap())

    override fun observeTasks(): Flow<List<Task>> {
        return tasks.asStateFlow().map { snapshot ->
            snapshot.values.filter { it.deletedAt == null }
        }
    }

    /**
     * Also returns tasks whose deletedAt is set; only observeTasks hides them.
     */
    override suspend fun getTask(taskId: String): Task? {
        return tasks.value[taskId]
    }

    override suspend fun upsert(task: Task) {
        tasks.update { current ->
            current + (task.id to task)
        }
    }

    override suspend fun delete(taskId: String) {
        // Hard removal: the entry leaves the map entirely instead of getting deletedAt set.
        tasks.update { current -> current - taskId }
    }
}
