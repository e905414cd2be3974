package dev.belvovik.eunomia.arrival

/** Normalized outcome of a backend broadcast. A transition may list every triggering fence for Play Services. */
sealed interface ArrivalEvent {
    /**
     * When built by parseArrivalEvent, the list is never empty.
     */
    data class Entered(val locationIds: List<String>) : ArrivalEvent
    data object EngineUnavailable : ArrivalEvent
}
