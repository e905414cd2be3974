package dev.belvovik.eunomia.arrival

/**
 * The defaults describe a disabled feature with nothing watched and no failure flagged.
 */
data class ArrivalAlertsState(
    val enabled: Boolean = false,
    val readiness: ArrivalReadiness = ArrivalReadiness.READY,
    val backend: GeofenceBackend = GeofenceBackend.PLAY_SERVICES,
    val watchedCount: Int = 0,
    val unwatchedCount: Int = 0,
    /** Last registration attempt failed. */
    val registrationFailed: Boolean = false,
    /** Fallback watching may not fire while the app is closed. */
    val fallbackMayNotFire: Boolean = false,
)
