package dev.belvovik.eunomia.data.sync

import android.util.Log

import androidx.work.ListenableWorker

import dev.candelaria.sdk.core.OAuthError

/**
 * WorkManager's runAttemptCount starts at 0. Runs with counts 0 through 7 can return retry, and a
 * run with count 8 returns failure, so there are at most 9 runs.
 */
internal const val MAX_SYNC_RETRY_ATTEMPTS = 8
private const val TAG = "SyncRetryWorker"

/**
 * One retry tick: run [SyncEngine.pull] and map the outcome onto a [ListenableWorker.Result],
 * bounding how long a perpetually-failing pull keeps retrying.
 *
 * Success ends the worker. An `OAuthError` with code `"login_required"` means there is no active
 * session, so the worker ends with a failure instead of retrying. Any other exception schedules
 * another retry under WorkManager's backoff, but only until [attemptCount] reaches
 * [MAX_SYNC_RETRY_ATTEMPTS].
 */
internal suspend fun runSyncRetry(
    syncEngine: SyncEngine,
    attemptCount: Int,
): ListenableWorker.Result {
    // The failure is kept as a value so one when can rank outcomes. The login_required check comes
    // before the attempt cap.
    val failure =
        try {
            syncEngine.pull()
            null
        } catch (t: Throwable) {
            t
        }

    return when {
        failure == null -> {
            ListenableWorker.Result.success()
        }
        // login_required ends the work on any attempt, since a retry without a session cannot
        // succeed.
        failure is OAuthError && failure.code == "login_required" -> {
            Log.i(TAG, "Sync retry skipped: no active session", failure)
            ListenableWorker.Result.failure()
        }
        attemptCount >= MAX_SYNC_RETRY_ATTEMPTS -> {
            Log.w(TAG, "Sync retry giving up after $attemptCount attempts", failure)
            ListenableWorker.Result.failure()
        }
        else -> {
            Log.w(
                TAG,
                "Sync retry failed (attempt $attemptCount/$MAX_SYNC_RETRY_ATTEMPTS); " +
                    "will retry per WorkManager backoff",
                failure,
            )
            ListenableWorker.Result.retry()
        }
    }
}
