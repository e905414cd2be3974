/*
 * Runs runSyncRetry as a WorkManager coroutine job, taking the sync engine from the application's
 * container.
 */
package dev.belvovik.eunomia.data.sync

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import dev.belvovik.eunomia.EunomiaApplication

/** Worker that retries a failed sync pull. */
class SyncRetryWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    /**
     * runAttemptCount is 0 on the first run, so the attempt limit of 8 ends retries on the ninth
     * run.
     */
    override suspend fun doWork(): Result =
        runSyncRetry(
            syncEngine = (applicationContext as EunomiaApplication).container.syncEngine,
            attemptCount = runAttemptCount,
        )
}
