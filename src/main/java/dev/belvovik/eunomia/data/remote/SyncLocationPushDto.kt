package dev.belvovik.eunomia.data.remote

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * One location sent in a sync push. `deletedAt` is optional and
 * defaults to `null`.
 */
@Serializable
data class SyncLocationPushDto(
    val id: String,
    val baseVersion: Int = 0,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val radiusMeters: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val deletedAt: Instant? = null,
)
