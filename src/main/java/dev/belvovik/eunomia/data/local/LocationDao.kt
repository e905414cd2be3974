/*
 * Room queries for the locations table, mirroring CategoryDao. Observed lists skip soft-deleted
 * rows and sort by name, while getDirty, markDeleted and applyPushAck track which rows still await
 * push.
 */
package dev.belvovik.eunomia.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import java.time.Instant
import kotlinx.coroutines.flow.Flow

@Dao
interface LocationDao {
    @Query("SELECT * FROM locations WHERE deletedAt IS NULL ORDER BY name ASC")
    fun observeLocations(): Flow<List<LocationEntity>>

    @Upsert
    suspend fun upsert(location: LocationEntity)

    @Query("SELECT * FROM locations WHERE dirty = 1")
    suspend fun getDirty(): List<LocationEntity>

    @Query("SELECT * FROM locations WHERE id = :id")
    suspend fun getById(id: String): LocationEntity?

    @Query("UPDATE locations SET deletedAt = :deletedAt, dirty = 1, baseVersion = :baseVersion WHERE id = :id")
    suspend fun markDeleted(id: String, deletedAt: Instant, baseVersion: Int)

    /**
     * baseVersion is left unchanged; only version, updatedAt and dirty take the acknowledged
     * values.
     */
    @Query("UPDATE locations SET version = :version, updatedAt = :updatedAt, dirty = 0 WHERE id = :id")
    suspend fun applyPushAck(id: String, version: Int, updatedAt: Instant)
}
