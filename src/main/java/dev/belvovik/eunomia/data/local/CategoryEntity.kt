/*
 * Room row for a category in the categories table; dirty defaults to true and baseVersion to 0,
 * and deletedAt and dirty are indexed for the DAO filters.
 */
package dev.belvovik.eunomia.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant

@Entity(
    tableName = "categories",
    indices = [Index("deletedAt"), Index("dirty")],
)
data class CategoryEntity(
    @PrimaryKey val id: String,
    val name: String,
    val color: String,
    val version: Int,
    val updatedAt: Instant,
    val deletedAt: Instant?,
    val dirty: Boolean = true,
    val baseVersion: Int = 0,
)
