package dev.belvovik.eunomia.arrival

/** What arrival alerts need before they can watch, in the order they are asked for. */
enum class ArrivalReadiness {
    READY,
    NEEDS_PRECISE_LOCATION,
    NEEDS_BACKGROUND_LOCATION,
    NEEDS_NOTIFICATIONS,
    LOCATION_OFF,
}
