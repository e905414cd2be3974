/*
 * Decorates a TaskRepository: upsert and delete go to the delegate first, then launch
 * SyncEngine.push in the supplied scope without awaiting it. observeTasks and getTask pass through
 * untouched. A failed push is logged and reported through scheduleRetry, so the local write stands
 * even when sync does not.
 */
package dev.belvovik.eunomia.data.repository

import android.util.Log

import dev.belvovik.eunomia.data.sync.SyncEngine
import dev.belvovik.eunomia.domain.model.Task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

private const val TAG = "SyncTriggeringTaskRepo"

/**
 * Decorator that triggers a sync push after every local write.
 *
 * Failures of [SyncEngine.push] are logged and a retry is scheduled via [scheduleRetry].
 */
class SyncTriggeringTaskRepository(
    private val delegate: TaskRepository,
    private val syncEngine: SyncEngine,
    private val scope: CoroutineScope,
    private val scheduleRetry: () -> Unit,
) : TaskRepository {

    override suspend fun upsert(task: Task) {
        delegate.upsert(task)
        triggerPush()
    }

    override suspend fun delete(taskId: String) {
        delegate.delete(taskId)
        triggerPush()
    }

    override fun observeTasks(): Flow<List<Task>> = delegate.observeTasks()

    override suspend fun getTask(taskId: String): Task? = delegate.getTask(taskId)

    private fun triggerPush() {
        scope.launch {
            try {
                syncEngine.push()
            } catch (throwable: Throwable) {
                Log.w(TAG, "Sync push failed; scheduling a retry for when connectivity returns", throwable)
                // Every failed push calls scheduleRetry once, so several failing writes in a row
                // call it several times.
                scheduleRetry()
            }
        }
    }
}
