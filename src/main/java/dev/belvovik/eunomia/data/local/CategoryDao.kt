package dev.belvovik.eunomia.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /**
     * Soft-deleted rows stay in the table with dirty = 1 so getDirty still returns them; this list
     * leaves them out.
     */
    @Query("SELECT * FROM categories WHERE deletedAt IS NULL ORDER BY name ASC")
    fun observeCategories(): Flow<List<CategoryEntity>>

    @Upsert
    suspend fun upsert(category: CategoryEntity)

    /**
     * Includes soft-deleted rows, because markDeleted sets dirty = 1 together with deletedAt.
     */
    @Query("SELECT * FROM categories WHERE dirty = 1")
    suspend fun getDirty(): List<CategoryEntity>

    /**
     * Also returns soft-deleted rows; null only when no row has this id.
     */
    @Query("SELECT * FROM categories WHERE id = :id")
    suspend fun getById(id: String): CategoryEntity?

    /** Local soft-delete, flagged dirty like any other edit. */
    @Query("UPDATE categories SET deletedAt = :deletedAt, dirty = 1, baseVersion = :baseVersion WHERE id = :id")
    suspend fun markDeleted(id: String, deletedAt: Instant, baseVersion: Int)

    /** Applies the acknowledged version to the row and clears dirty in
     *  the same statement. */
    @Query("UPDATE categories SET version = :version, updatedAt = :updatedAt, dirty = 0 WHERE id = :id")
    suspend fun applyPushAck(id: String, version: Int, updatedAt: Instant)
}
