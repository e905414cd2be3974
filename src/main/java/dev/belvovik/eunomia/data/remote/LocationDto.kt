/*
 * Describes one location for serialization: its name, coordinates, a radius in meters, a version
 * number and its update time.
 */
package dev.belvovik.eunomia.data.remote

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * deletedAt defaults to null, so input that leaves it out still decodes, with the location not
 * marked deleted.
 */
@Serializable
data class LocationDto(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val radiusMeters: Int,
    val version: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val updatedAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val deletedAt: Instant? = null,
)
