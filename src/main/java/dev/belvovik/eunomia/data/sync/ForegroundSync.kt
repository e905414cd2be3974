package dev.belvovik.eunomia.data.sync

import android.util.Log

private const val TAG = "ForegroundSync"

/**
 * Pulls remote changes when the app returns to the foreground, but never lets a failure propagate
 * to the caller.
 *
 * When the pull fails, the failure is logged and [scheduleRetry] is invoked so that a retry can be
 * queued for when connectivity returns.
 */
internal suspend fun pullOnForeground(
    syncEngine: SyncEngine,
    scheduleRetry: () -> Unit,
) {
    // Catching Throwable means no pull failure of any kind reaches the caller; each failure leads
    // to exactly one scheduleRetry call.
    try {
        syncEngine.pull()
    } catch (t: Throwable) {
        Log.w(TAG, "Foreground sync pull failed; scheduling a retry for when connectivity returns", t)
        scheduleRetry()
    }
}
