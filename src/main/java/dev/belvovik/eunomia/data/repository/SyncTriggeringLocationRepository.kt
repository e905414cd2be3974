/*
 * Wraps a LocationRepository so each upsert or delete is followed by a background SyncEngine.push,
 * while reads pass straight to the delegate. The push starts only after the delegate call returns,
 * so a write that throws never triggers one. A push failure is logged and passed to scheduleRetry
 * instead of reaching the caller, whose write has already completed.
 */
package dev.belvovik.eunomia.data.repository

import android.util.Log

import dev.belvovik.eunomia.data.sync.SyncEngine
import dev.belvovik.eunomia.domain.model.SavedLocation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

private const val TAG = "SyncTriggeringLocationRepo"

/**
 * Decorator that triggers a sync push after every local write.
 *
 * Failures of [SyncEngine.push] are logged and a retry is scheduled via [scheduleRetry].
 */
class SyncTriggeringLocationRepository(
    private val delegate: LocationRepository,
    private val syncEngine: SyncEngine,
    private val scope: CoroutineScope,
    private val scheduleRetry: () -> Unit,
) : LocationRepository {

    override suspend fun upsert(location: SavedLocation) {
        delegate.upsert(location)
        triggerPush()
    }

    override suspend fun delete(locationId: String) {
        delegate.delete(locationId)
        triggerPush()
    }

    override fun observeLocations(): Flow<List<SavedLocation>> = delegate.observeLocations()

    override suspend fun getLocation(locationId: String): SavedLocation? =
        delegate.getLocation(locationId)

    private fun triggerPush() {
        // launch returns at once, so callers of upsert and delete do not wait for the push to run
        // or finish.
        scope.launch {
            try {
                syncEngine.push()
            } catch (throwable: Throwable) {
                Log.w(
                    TAG,
                    "Sync push failed; scheduling a retry for when connectivity returns",
                    throwable,
                )
                scheduleRetry()
            }
        }
    }
}
