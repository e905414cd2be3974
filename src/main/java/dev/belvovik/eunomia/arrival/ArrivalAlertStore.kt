/*
 * Declares persistence for the on/off preference, the current fence registration and per-location
 * last-alert times.
 */
package dev.belvovik.eunomia.arrival

import java.time.Instant
import kotlinx.coroutines.flow.StateFlow

/** Flow-backed preference and persisted registration/delivery facts. */
interface ArrivalAlertStore {
    val enabled: StateFlow<Boolean>
    fun registration(): FenceRegistration?
    fun setEnabled(enabled: Boolean)
    /**
     * Null is accepted, so a registration can be cleared.
     */
    fun saveRegistration(registration: FenceRegistration?)
    fun markStale()
    fun lastAlertedAt(locationId: String): Instant?
    fun setLastAlertedAt(locationId: String, at: Instant)
}
