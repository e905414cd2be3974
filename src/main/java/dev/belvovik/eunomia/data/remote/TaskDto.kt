package dev.belvovik.eunomia.data.remote

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * Wire model for a task on the remote API. `parentTaskId` links a subtask to its parent and
 * `locationId` to an optional location; instants travel as ISO 8601 strings.
 */
@Serializable
data class TaskDto(
    val id: String,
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
    val version: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val updatedAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val deletedAt: Instant? = null,
)
