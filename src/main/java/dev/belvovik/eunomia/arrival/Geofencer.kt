package dev.belvovik.eunomia.arrival

import dev.belvovik.eunomia.domain.location.ArrivalFence

/** Registers and removes fences with one proximity engine; a fence's id is its location id. */
interface Geofencer {
    suspend fun add(fences: List<ArrivalFence>): GeofenceAddResult
    suspend fun remove(locationIds: Collection<String>)
}

/** How a whole [Geofencer.add] call ended. */
enum class GeofenceAddResult { ADDED, LOCATION_OFF, FAILED, NOT_PERMITTED }
