package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.data.local.TaskDao
import dev.belvovik.eunomia.data.local.TaskEntity
import dev.belvovik.eunomia.data.local.toDomain
import dev.belvovik.eunomia.data.local.toEntity
import dev.belvovik.eunomia.domain.model.Task
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [TaskRepository] backed by [TaskDao]. Every write marks the row dirty for sync
 * and keeps the version it was based on.
 */
class RoomTaskRepository(private val taskDao: TaskDao) : TaskRepository {

    override fun observeTasks(): Flow<List<Task>> =
        taskDao.observeTasks().map { entities -> entities.map { it.toDomain() } }

    override suspend fun getTask(taskId: String): Task? = taskDao.getById(taskId)?.toDomain()

    override suspend fun upsert(task: Task) {
        val existing = taskDao.getById(task.id)
        // A dirty row keeps its base version; a clean row's version becomes the base.
        val baseVersion = when {
            existing == null -> 0
            existing.dirty -> existing.baseVersion
            else -> existing.version
        }
        // Version and updatedAt come from the stored row, never from the task, so a local edit
        // cannot change them; a new row starts at 0 and EPOCH.
        val entity = task.toEntity().copy(
            version = existing?.version ?: 0,
            updatedAt = existing?.updatedAt ?: Instant.EPOCH,
            dirty = true,
            baseVersion = baseVersion,
        )
        taskDao.upsert(entity)
    }

    override suspend fun delete(taskId: String) {
        // Deleting an unknown id does nothing; otherwise the base version follows the same
        // dirty/clean rule as upsert.
        val existing = taskDao.getById(taskId) ?: return
        val baseVersion = if (existing.dirty) existing.baseVersion else existing.version
        taskDao.markDeleted(taskId, Instant.now(), baseVersion)
    }
}
