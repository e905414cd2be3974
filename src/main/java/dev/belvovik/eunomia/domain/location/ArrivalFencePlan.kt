package dev.belvovik.eunomia.domain.location

/**
 * The outcome of planning the arrival-geofence set: which fences to arm and
 * how many open locations didn't fit under the budget and were left un-watched.
 */
data class ArrivalFencePlan(
    val fences: List<ArrivalFence>,
    /** Open locations that didn't fit under the budget — not watched. */
    val unwatchedCount: Int,
)
