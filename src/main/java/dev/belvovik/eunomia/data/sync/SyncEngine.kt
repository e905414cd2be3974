package dev.belvovik.eunomia.data.sync

import dev.belvovik.eunomia.data.local.CategoryDao
import dev.belvovik.eunomia.data.local.CategoryEntity
import dev.belvovik.eunomia.data.local.LocationDao
import dev.belvovik.eunomia.data.local.LocationEntity
import dev.belvovik.eunomia.data.local.SyncStateDao
import dev.belvovik.eunomia.data.local.TaskDao
import dev.belvovik.eunomia.data.local.TaskEntity
import dev.belvovik.eunomia.data.local.setSyncToken
import dev.belvovik.eunomia.data.remote.SyncApi
import dev.belvovik.eunomia.data.remote.SyncRequestDto
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Orchestrates the generic sync pipeline for tasks, categories and locations.
 *
 * Push flow: collect dirty local records -> send them in a single `SyncRequestDto`
 *            (tasks + categories + locations), following `next_page_cursor`
 *            across multiple paged round-trips -> apply ack versions
 *            `(id, version, updatedAt)` from the first response for every
 *            resource independently. Nothing is sent when no record is dirty.
 * Pull flow: the same round, run even when no record is dirty, sends the
 *            stored `sync_token` to fetch the delta for tasks + categories +
 *            locations. May span multiple round-trips via `next_page_cursor`;
 *            `sync_token` is only persisted after the final page arrives.
 *
 * Acks are matched to the pushed records by position in the `accepted` lists;
 * records without a matching ack stay dirty. Changed records returned by the
 * server are upserted locally.
 *
 * A fresh access token is requested immediately before each round.
 */
class SyncEngine(
    private val taskDao: TaskDao,
    private val categoryDao: CategoryDao,
    private val locationDao: LocationDao,
    private val syncStateDao: SyncStateDao,
    private val syncApi: SyncApi,
    private val accessTokenProvider: suspend () -> String,
    private val statusTracker: SyncStatusTracker = SyncStatusTracker(),
    private val isSignedIn: () -> Boolean = { true },
) {
    // Push and pull share this lock, so rounds never overlap and the same dirty records are not
    // sent twice concurrently.
    private val mutex = Mutex()

    private companion object {
        /** Maximum dirty records sent per push request per resource. */
        const val MAX_BATCH = 500
    }

    suspend fun push() {
        if (!isSignedIn()) return
        mutex.withLock {
            val dirty = loadDirty()
            if (dirty.isEmpty) return
            runTrackedRound(dirty)
        }
    }

    suspend fun pull() {
        if (!isSignedIn()) return
        mutex.withLock {
            // Pull runs a round even when nothing is dirty; the empty batches still fetch the
            // server delta.
            runTrackedRound(loadDirty())
        }
    }

    private class DirtyRecords(
        val tasks: List<TaskEntity>,
        val categories: List<CategoryEntity>,
        val locations: List<LocationEntity>,
    ) {
        val isEmpty: Boolean
            get() = tasks.isEmpty() && categories.isEmpty() && locations.isEmpty()
    }

    private suspend fun loadDirty(): DirtyRecords = DirtyRecords(
        tasks = taskDao.getDirty(),
        categories = categoryDao.getDirty(),
        locations = locationDao.getDirty(),
    )

    private suspend fun runTrackedRound(dirty: DirtyRecords) {
        statusTracker.reportRunning()
        // Failures are recorded on the tracker and then rethrown, so callers still see the
        // exception. On success the status is reported only after every page has been applied.
        runCatching { runRound(dirty) }
            .onSuccess { statusTracker.reportSuccess() }
            .onFailure(statusTracker::reportFailure)
            .getOrThrow()
    }

    // ---- Pull-and-push round -------------------------------------------------

    private suspend fun runRound(dirty: DirtyRecords) {
        // Each resource is capped separately. For example, 1200 dirty tasks send 500 now and leave
        // 700 dirty for later rounds, while categories and locations send their own first 500.
        val taskBatch = dirty.tasks.take(MAX_BATCH)
        val categoryBatch = dirty.categories.take(MAX_BATCH)
        val locationBatch = dirty.locations.take(MAX_BATCH)

        // Token fetched once before the paging loop.
        val token = accessTokenProvider()
        // The same stored token is reused on every page of this round. It changes only after the
        // final page, so a failure partway through paging keeps the old token and the next round
        // restarts the delta from it.
        val syncToken = syncStateDao.getSyncToken()
        var pageCursor: String? = null
        var isFirstPage = true

        while (true) {
            // Only send dirty entity payloads on the first page.
            val taskDtos = if (isFirstPage) taskBatch.map { it.toPushDto() } else emptyList()
            val categoryDtos = if (isFirstPage) categoryBatch.map { it.toPushDto() } else emptyList()
            val locationDtos = if (isFirstPage) locationBatch.map { it.toPushDto() } else emptyList()

            val response = syncApi.sync(
                request = SyncRequestDto(
                    since = syncToken,
                    pageCursor = pageCursor,
                    tasks = taskDtos,
                    categories = categoryDtos,
                    locations = locationDtos,
                ),
                authorization = token,
            )

            if (isFirstPage) {
                // Acks are matched by position: accepted[i] belongs to taskBatch[i]. If the server
                // returns fewer acks than records sent, the records past the end get no ack and
                // stay dirty for a later round.
                for ((index, entity) in taskBatch.withIndex()) {
                    response.tasks.accepted.getOrNull(index)?.let { ack ->
                        taskDao.applyPushAck(entity.id, ack.version, ack.updatedAt)
                    }
                }
                for ((index, entity) in categoryBatch.withIndex()) {
                    response.categories.accepted.getOrNull(index)?.let { ack ->
                        categoryDao.applyPushAck(entity.id, ack.version, ack.updatedAt)
                    }
                }
                for ((index, entity) in locationBatch.withIndex()) {
                    response.locations.accepted.getOrNull(index)?.let { ack ->
                        locationDao.applyPushAck(entity.id, ack.version, ack.updatedAt)
                    }
                }
            }

            for (dto in response.categories.changed) {
                categoryDao.upsert(dto.toEntity())
            }

            for (dto in response.locations.changed) {
                locationDao.upsert(dto.toEntity())
            }

            for (dto in response.tasks.changed) {
                taskDao.upsert(dto.toEntity())
            }

            if (response.hasMore) {
                // More pages follow; advance the cursor and stop sending push data.
                pageCursor = response.nextPageCursor
                // Acks are read only on the first page, because later pages carry no pushed
                // records.
                isFirstPage = false
            } else {
                // Final page: persist the sync token so the next pull is a delta.
                val returnedToken = response.syncToken
                // A null token from the server keeps the previously stored one.
                if (returnedToken != null) {
                    syncStateDao.setSyncToken(returnedToken)
                }
                break
            }
        }
    }
}
