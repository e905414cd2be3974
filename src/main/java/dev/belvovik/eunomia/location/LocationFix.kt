/*
 * Models a one-shot location result as a closed set: three failure cases, or a point with optional
 * accuracy.
 */
package dev.belvovik.eunomia.location

import dev.belvovik.eunomia.domain.location.GeoPoint

/** One-shot current-location result. */
sealed interface LocationFix {
    data object PermissionDenied : LocationFix

    data object LocationOff : LocationFix

    data object Unavailable : LocationFix

    data class Found(
        val point: GeoPoint,
        val accuracyMeters: Float?,
    ) : LocationFix
}
