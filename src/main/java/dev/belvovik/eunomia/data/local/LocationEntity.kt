package dev.belvovik.eunomia.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant

/**
 * The offline copy of a saved location, with the same
 * dirty/base-version push-tracking fields as [CategoryEntity].
 */
@Entity(
    tableName = "locations",
    indices = [Index("deletedAt"), Index("dirty")],
)
/**
 * Push-tracking works as in CategoryEntity: dirty defaults to true and baseVersion to 0.
 * MIGRATION_4_5 gives these columns no SQL default.
 */
data class LocationEntity(
    @PrimaryKey val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val radiusMeters: Int,
    val version: Int,
    val updatedAt: Instant,
    val deletedAt: Instant?,
    val dirty: Boolean = true,
    val baseVersion: Int = 0,
)
