package dev.belvovik.eunomia.ui.locations

import dev.belvovik.eunomia.domain.location.GeoPoint
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin

private const val RING_POINTS = 64

/** The circle of [radiusMeters] around [center] as a closed ring (first point repeated last). */
internal fun radiusBoundary(center: GeoPoint, radiusMeters: Int): List<GeoPoint> {
    val lat = Math.toRadians(center.latitude)
    val lon = Math.toRadians(center.longitude)
    val angular = radiusMeters / GeoPoint.EARTH_RADIUS_METERS
    val ring = (0 until RING_POINTS).map { i ->
        val bearing = 2 * Math.PI * i / RING_POINTS
        val pointLat = asin(sin(lat) * cos(angular) + cos(lat) * sin(angular) * cos(bearing))
        val pointLon = lon + atan2(sin(bearing) * sin(angular) * cos(lat), cos(angular) - sin(lat) * sin(pointLat))
        GeoPoint(Math.toDegrees(pointLat), (Math.toDegrees(pointLon) + 540) % 360 - 180)
    }
    return ring + ring.first()
}

/** The zoom at which the radius circle spans about a third of a 256-pixel tile's width, within 2..18. */
internal fun radiusZoom(point: GeoPoint, radiusMeters: Int): Double {
    // Web Mercator: metres per pixel at zoom 0 on the equator, shrinking with cos(latitude).
    val metersPerPixelAtZero = 156_543.03 * cos(Math.toRadians(point.latitude.coerceIn(-85.0, 85.0)))
    val zoom = ln(metersPerPixelAtZero * 128 / (radiusMeters.coerceAtLeast(1) * 1.5)) / ln(2.0)
    return zoom.coerceIn(2.0, 18.0)
}
