package dev.belvovik.eunomia.arrival

/** The proximity engine that holds the fences. */
enum class GeofenceBackend { PLAY_SERVICES, PLATFORM }
