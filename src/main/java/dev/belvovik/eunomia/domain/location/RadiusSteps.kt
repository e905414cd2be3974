package dev.belvovik.eunomia.domain.location

import kotlin.math.abs

/** The radii, in meters, that the radius slider steps through. */
object RadiusSteps {
    val meters: List<Int> = listOf(50, 100, 150, 250, 500, 1_000, 2_000, 5_000)

    /** Index of the step closest to [radiusMeters]; ties go to the smaller step. */
    fun nearestIndex(radiusMeters: Int): Int = meters.indices.minBy { abs(meters[it] - radiusMeters) }
}
