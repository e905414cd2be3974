package dev.belvovik.eunomia.data.sync

import java.io.IOException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Observable in-memory record of the app's sync status.
 */
class SyncStatusTracker {
    /**
     * Starts as UpToDate, so observers see that state before any sync has run.
     */
    private val _status = MutableStateFlow<SyncStatus>(SyncStatus.UpToDate)

    /** The status of the most recent sync attempt. */
    val status: StateFlow<SyncStatus> = _status.asStateFlow()

    /** Marks a sync attempt as in flight. */
    fun reportRunning() {
        // Each report overwrites the previous one. StateFlow does not re-emit a value equal to the
        // current one.
        _status.value = SyncStatus.Syncing
    }

    /** Records a successful sync attempt. */
    fun reportSuccess() {
        _status.value = SyncStatus.UpToDate
    }

    /** Records a failed sync attempt. A connectivity failure is queued as offline; any
     *  other failure is a generic error. */
    fun reportFailure(error: Throwable) {
        // Only IOException and its subclasses count as connectivity. Every other throwable becomes
        // Error.
        _status.value =
            if (error is IOException) SyncStatus.OfflineQueued else SyncStatus.Error
    }
}
