package dev.belvovik.eunomia.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant

/**
 * dirty defaults to true, so a newly built entity counts as an unpushed change until applyPushAck
 * clears it.
 */
@Entity(
    tableName = "tasks",
    // The indexes the migrations create, so Room's schema check after an upgrade matches.
    indices = [Index("dirty"), Index("parentTaskId"), Index("locationId")],
)
data class TaskEntity(
    @PrimaryKey val id: String,
    val title: String,
    val notes: String?,
    val categoryId: String?,
    val dueDate: Instant?,
    val recurrenceRule: String?,
    val completed: Boolean,
    val priority: String = "none",
    val parentTaskId: String? = null,
    val locationId: String? = null,
    // canonical server version
    val version: Int,
    val updatedAt: Instant,
    val deletedAt: Instant?,
    // local-only sync state: row has an unpushed change
    val dirty: Boolean = true,
    // version the local change was based on
    val baseVersion: Int = 0,
)
