package dev.belvovik.eunomia.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import java.time.Instant
import kotlinx.coroutines.flow.Flow

/**
 * Tombstoned rows stay in the table so their deletion can still be pushed.
 */
@Dao
interface TaskDao {
    /** Live, non-tombstoned tasks. */
    @Query("SELECT * FROM tasks WHERE deletedAt IS NULL ORDER BY updatedAt ASC")
    fun observeTasks(): Flow<List<TaskEntity>>

    /**
     * Also returns tombstoned rows, unlike observeTasks.
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getById(id: String): TaskEntity?

    /** Unpushed changes in stable order. */
    @Query("SELECT * FROM tasks WHERE dirty = 1 ORDER BY updatedAt ASC, id ASC")
    suspend fun getDirty(): List<TaskEntity>

    /**
     * Replaces the whole row by id, so callers must carry over dirty and baseVersion.
     */
    @Upsert
    suspend fun upsert(task: TaskEntity)

    /** A server push ack: stores the canonical version and updatedAt and clears the dirty flag. */
    @Query("UPDATE tasks SET version = :version, updatedAt = :updatedAt, dirty = 0 WHERE id = :id")
    suspend fun applyPushAck(id: String, version: Int, updatedAt: Instant)

    /** Tombstones the task locally and leaves it dirty so the deletion gets pushed. */
    @Query(
        "UPDATE tasks SET deletedAt = :deletedAt, updatedAt = :deletedAt, dirty = 1, baseVersion = :baseVersion WHERE id = :id",
    )
    /**
     * updatedAt becomes deletedAt, so the tombstone sorts by deletion time in getDirty.
     */
    suspend fun markDeleted(
        id: String,
        deletedAt: Instant,
        baseVersion: Int,
    )
}
