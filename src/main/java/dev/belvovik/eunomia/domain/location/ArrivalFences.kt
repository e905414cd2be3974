package dev.belvovik.eunomia.domain.location

import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import java.time.Instant
import java.util.Locale

/** Default fence budget for [planArrivalFences]. */
const val ARRIVAL_FENCE_CAP = 100

/** Minimum fence radius; smaller saved radii are padded up to it. */
const val ARRIVAL_MIN_FENCE_RADIUS_METERS = 100

/**
 * Task order: priority **descending**, then due ascending with no-due-date last,
 * then title (lower-cased).
 */
val arrivalTaskOrder: Comparator<Task> = run {
    val byPriority = compareByDescending<Task> { it.priority.sortWeight }
    // Undated Tasks sort after dated ones of equal priority.
    val byDue = nullsLast<Instant>()
    byPriority
        .then(Comparator { a, b -> byDue.compare(a.dueDate, b.dueDate) })
        .thenBy { it.title.lowercase(Locale.ROOT) }
}

fun Task.isOpenAt(locationId: String): Boolean =
    !completed && deletedAt == null && this.locationId == locationId

/** Map a saved location to a fence, padding its radius to the floor so a tiny radius still alerts. */
fun SavedLocation.toArrivalFence(): ArrivalFence =
    ArrivalFence(
        locationId = id,
        latitude = latitude,
        longitude = longitude,
        radiusMeters = maxOf(radiusMeters, ARRIVAL_MIN_FENCE_RADIUS_METERS),
    )

/**
 * Plan the arrival-geofence set: one fence per **open** location (≥1 open Task), soft-deleted
 * locations excluded.
 *
 * Locations are ranked by their soonest open due date (none last), then more open Tasks there,
 * then name, then id. Cut to [cap]; the rest are counted as unwatched.
 */
fun planArrivalFences(
    locations: List<SavedLocation>,
    tasks: List<Task>,
    cap: Int = ARRIVAL_FENCE_CAP,
): ArrivalFencePlan {
    val openTasks = tasks.filter { !it.completed && it.deletedAt == null && it.locationId != null }
    // The filter above drops null locationIds, so this non-null assertion cannot throw.
    val openByLocation = openTasks.groupBy { it.locationId!! }
    // Null when every open Task there is undated; such locations rank after dated ones.
    val soonestDue = openByLocation.mapValues { (_, ts) -> ts.mapNotNull { it.dueDate }.minOrNull() }
    // Only non-deleted locations with open Tasks qualify, which keeps getValue below from
    // throwing.
    val rankedLocations =
        locations
            .filter { it.deletedAt == null && openByLocation.containsKey(it.id) }
            .sortedWith(
                compareBy<SavedLocation, Instant?>(nullsLast()) { soonestDue[it.id] }
                    .thenByDescending { openByLocation.getValue(it.id).size }
                    .thenBy { it.name.lowercase(Locale.ROOT) }
                    .thenBy { it.id },
            )
    // E.g. 130 ranked with cap 100 keeps 100 and reports 30 unwatched; a negative cap makes take
    // throw.
    val kept = rankedLocations.take(cap)
    return ArrivalFencePlan(
        fences = kept.map { it.toArrivalFence() },
        unwatchedCount = rankedLocations.size - kept.size,
    )
}

/**
 * Diff the desired fence set against the registered one. Any registered id whose fence is
 * missing from or differs in the desired set is removed (ids sorted for determinism); any
 * desired fence not registered identically is added.
 */
fun planFenceReconcile(
    desired: List<ArrivalFence>,
    registered: Collection<ArrivalFence>,
): FenceReconcilePlan {
    // With duplicate ids, associateBy keeps the last fence for each id.
    val desiredById = desired.associateBy { it.locationId }
    val registeredById = registered.associateBy { it.locationId }
    // A fence whose centre or radius changed lands in both remove and add, so it is re-registered.
    val remove =
        registeredById
            .filter { (id, fence) -> desiredById[id] != fence }
            .keys
            .sorted()
    val add = desired.filter { registeredById[it.locationId] != it }
    return FenceReconcilePlan(remove = remove, add = add)
}
