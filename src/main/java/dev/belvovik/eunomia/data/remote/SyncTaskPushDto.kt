package dev.belvovik.eunomia.data.remote

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * Task payload for pushing local changes during sync.
 *
 * [baseVersion] carries the version the local change is based on.
 */
@Serializable
data class SyncTaskPushDto(
    val id: String,
    val baseVersion: Int = 0,
    val title: String,
    val notes: String? = null,
    val categoryId: String? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    val dueDate: Instant? = null,
    val recurrenceRule: String? = null,
    val completed: Boolean = false,
    val priority: String = "none",
    val parentTaskId: String? = null,
    val locationId: String? = null,
    @Serializable(with = InstantIso8601Serializer::class)
    val deletedAt: Instant? = null,
)
