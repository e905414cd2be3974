package dev.belvovik.eunomia.data.repository

import android.util.Log
import dev.belvovik.eunomia.data.sync.SyncEngine
import dev.belvovik.eunomia.domain.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Wraps a [CategoryRepository] and, after every write ([upsert]/[delete]), kicks off
 * a best-effort [SyncEngine.push] on [scope].
 *
 * Push failures are logged and [scheduleRetry] is invoked to schedule a retry for
 * when connectivity returns. Reads ([observeCategories]/[getCategory]) push nothing.
 */
class SyncTriggeringCategoryRepository(
    private val delegate: CategoryRepository,
    private val syncEngine: SyncEngine,
    private val scope: CoroutineScope,
    private val scheduleRetry: () -> Unit,
) : CategoryRepository by delegate {

    override suspend fun upsert(category: Category) {
        // The delegate write completes before the push is launched, so the push can see this
        // change.
        delegate.upsert(category)
        triggerPush()
    }

    override suspend fun delete(categoryId: String) {
        delegate.delete(categoryId)
        triggerPush()
    }

    private fun triggerPush() {
        // Launched, not awaited: the write returns without waiting for the push, and a push
        // failure never reaches the caller.
        scope.launch {
            try {
                syncEngine.push()
            } catch (e: Throwable) {
                Log.w(TAG, "Sync push failed; scheduling a retry for when connectivity returns", e)
                scheduleRetry()
            }
        }
    }
}

private const val TAG = "SyncTriggeringCategoryRepo"
