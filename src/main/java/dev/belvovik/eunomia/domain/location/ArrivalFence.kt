package dev.belvovik.eunomia.domain.location

/**
 * A region we want a proximity alert on: centre [latitude]/[longitude] with a [radiusMeters],
 * keyed by the owning saved location's id.
 */
data class ArrivalFence(
    val locationId: String,
    val latitude: Double,
    val longitude: Double,
    val radiusMeters: Int,
)
