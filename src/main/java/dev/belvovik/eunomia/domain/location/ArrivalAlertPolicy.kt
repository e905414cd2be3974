package dev.belvovik.eunomia.domain.location

import java.time.Duration
import java.time.Instant

/**
 * Whether a geofence ENTER merits a one-shot arrival notification.
 *
 * ENTER fires whenever you (re)cross a fence's edge, so without guards you'd be buzzed
 * while walking past a location you're not stopping at. Two guards:
 *  - registration grace — a geofence re-registered just after you're already inside fires
 *    ENTER as it arms; suppress that phantom.
 *  - re-fire cooldown — don't spam if you sit inside a location.
 */
object ArrivalAlertPolicy {
    /** Don't alert within this window of the fence being (re-)registered. */
    val REGISTRATION_GRACE: Duration = Duration.ofMinutes(2)

    /** Minimum gap between two arrival alerts for the same location. */
    val COOLDOWN: Duration = Duration.ofHours(1)

    fun shouldAlert(
        now: Instant,
        registeredAt: Instant?,
        lastAlertedAt: Instant?,
    ): Boolean {
        val registered = registeredAt ?: return false
        // A registeredAt after now gives a negative gap, which is also suppressed.
        if (Duration.between(registered, now) < REGISTRATION_GRACE) return false
        // The bound is inclusive: after an alert at 10:00, an ENTER at 10:59 is dropped and one at
        // 11:00 alerts.
        return lastAlertedAt == null || Duration.between(lastAlertedAt, now) >= COOLDOWN
    }
}
