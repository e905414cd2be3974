package dev.belvovik.eunomia.ui.locations

import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task

/** A saved location with its open tasks and, if known, the distance to it. */
data class LocationSection(
    val location: SavedLocation,
    val openTasks: List<Task>,
    val distanceMeters: Double? = null,
) {
    /**
     * Unknown distance never counts as here. The edge is inclusive, so a 100 m radius at 100.0 m
     * is here.
     */
    val isHere: Boolean get() = distanceMeters?.let { it <= location.radiusMeters } == true
}
