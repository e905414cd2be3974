/*
 * Serializable acknowledgement of one synced record, carrying its id, version and update time plus
 * a flag telling whether a conflict occurred.
 */
package dev.belvovik.eunomia.data.remote

import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class SyncAckDto(
    val id: String,
    val version: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val updatedAt: Instant,
    val conflict: Boolean,
)
