package dev.belvovik.eunomia.domain.location

/** The fence-set diff: ids to remove, fences to (re-)register. */
data class FenceReconcilePlan(
    val remove: List<String>,
    val add: List<ArrivalFence>,
)
