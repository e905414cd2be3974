package dev.belvovik.eunomia.domain.model

import java.time.Instant

/** A named place with an arrival radius. [deletedAt] is non-null once deleted. */
data class SavedLocation(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val radiusMeters: Int,
    val version: Int = 1,
    val updatedAt: Instant = Instant.EPOCH,
    val deletedAt: Instant? = null,
)
