/*
 * Maps a backend choice to its geofencer.
 */
package dev.belvovik.eunomia.arrival

import android.content.Context

/** Selects registration mechanics only. */
class AndroidGeofencers(context: Context) {
    /**
     * Each geofencer is built on first request and then reused, so an unused backend is never
     * constructed.
     */
    private val playServices by lazy { PlayServicesGeofencer(context) }
    private val platform by lazy { PlatformProximityGeofencer(context) }

    fun forBackend(backend: GeofenceBackend): Geofencer = when (backend) {
        GeofenceBackend.PLAY_SERVICES -> playServices
        GeofenceBackend.PLATFORM -> platform
    }
}
