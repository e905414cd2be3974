package dev.belvovik.eunomia.data.sync

/**
 * The outcome of the most recent sync attempt.
 */
sealed interface SyncStatus {

    /** No sync has failed; this is also the initial state. */
    data object UpToDate : SyncStatus

    /** A sync attempt is in flight. */
    data object Syncing : SyncStatus

    /** The most recent attempt failed for a connectivity reason; changes stay queued. */
    data object OfflineQueued : SyncStatus

    /** The most recent attempt failed for a non-connectivity reason. */
    data object Error : SyncStatus
}
