package dev.belvovik.eunomia.location

/** Port over the device location source. */
interface CurrentLocationProvider {
    /** One-shot current fix with its permission state. */
    suspend fun currentLocation(): LocationFix

    /** Whether location permission is granted. */
    fun hasPermission(): Boolean

    /** Whether fine (precise) location is granted. */
    fun hasPreciseLocation(): Boolean
}
