/*
 * Models the outcome of finding the device position: not yet asked, in progress, three distinct
 * failure reasons, or a point whose accuracy in meters may be null.
 */
package dev.belvovik.eunomia.ui.locations

import dev.belvovik.eunomia.domain.location.GeoPoint

sealed interface PositionState {
    data object NotRequested : PositionState

    data object Locating : PositionState

    data object PermissionDenied : PositionState

    data object LocationOff : PositionState

    data object Unavailable : PositionState

    data class Located(val point: GeoPoint, val accuracyMeters: Float?) : PositionState
}
