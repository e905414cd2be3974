/*
 * Tests SyncEngine's push and pull rules against an in-memory Room database and a fake
 * SyncHttpClient. The fake records the task ids of every request body in sentTaskIds and replies
 * with whatever the answer lambda returns. Each test swaps that lambda to simulate acks, server
 * errors or network loss, then reads SyncStatusTracker to check the reported status. runSyncRetry
 * is checked for its attempt cap and for how it handles a missing session.
 */
package dev.belvovik.eunomia.data.sync

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import dev.belvovik.eunomia.data.local.EunomiaDatabase
import dev.belvovik.eunomia.data.local.TaskEntity
import dev.belvovik.eunomia.data.remote.SyncApi
import dev.belvovik.eunomia.data.remote.SyncApiException
import dev.belvovik.eunomia.data.remote.SyncHttpClient
import dev.belvovik.eunomia.data.remote.SyncHttpResponse
import dev.candelaria.sdk.core.OAuthError
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SyncEngineRulesTest {
    /**
     * allowMainThreadQueries lets the runBlocking tests call the DAOs on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), EunomiaDatabase::class.java)
        .allowMainThreadQueries().build()
    private val tracker = SyncStatusTracker()
    private val sentTaskIds = mutableListOf<List<String>>()

    /** The server's answer to the pushed task ids. */
    private var answer: (List<String>) -> SyncHttpResponse = { ids -> ok(ids.mapIndexed { i, _ -> "ack-$i" }) }

    /**
     * Builds a 200 response that accepts each given id with version 7 and no conflict, returns no
     * changes, and sets sync token 9.
     */
    private fun ok(ackIds: List<String>) = SyncHttpResponse(
        200,
        """{"syncToken":"9","hasMore":false,"tasks":{"accepted":[${ackIds.joinToString { """{"id":"$it","version":7,"updatedAt":"2026-01-01T00:00:00Z","conflict":false}""" }}],"changed":[]},"categories":{"accepted":[],"changed":[]}}""",
    )

    private val engine = SyncEngine(
        db.taskDao(), db.categoryDao(), db.locationDao(), db.syncStateDao(),
        SyncApi(object : SyncHttpClient {
            override suspend fun postJson(url: String, accessToken: String, jsonBody: String): SyncHttpResponse {
                // Reads the id of each object in the body's tasks array. A body without tasks
                // counts as an empty list.
                val ids = Json.parseToJsonElement(jsonBody).jsonObject["tasks"]?.jsonArray.orEmpty().map { it.jsonObject["id"]!!.jsonPrimitive.content }
                sentTaskIds += ids
                return answer(ids)
            }
        }),
        accessTokenProvider = { "token" },
        statusTracker = tracker,
    )

    @After
    fun close() = db.close()

    /**
     * Builds a task that has never been synced (version 0), with the given update time; upserted,
     * it is waiting for the next push.
     */
    private fun dirtyTask(id: String, at: Long) = TaskEntity(id, id, null, null, null, null, false, version = 0, updatedAt = Instant.ofEpochMilli(at), deletedAt = null)

    @Test
    fun acksApplyByPositionAndRecordsWithoutAnAckStayDirty() = runBlocking {
        db.taskDao().upsert(dirtyTask("a", 1)); db.taskDao().upsert(dirtyTask("b", 2)); db.taskDao().upsert(dirtyTask("c", 3))
        // Three tasks are sent but only two acks come back. Acks apply by position: a and b take
        // versions from them even though the ack ids x and y match neither, and c stays dirty.
        answer = { ok(listOf("x", "y")) }
        engine.push()
        assertEquals(listOf(false, false, true), listOf("a", "b", "c").map { db.taskDao().getById(it)!!.dirty })
        assertEquals(7, db.taskDao().getById("a")!!.version)
        assertEquals("9", db.syncStateDao().getSyncToken())
    }

    @Test
    fun pushSendsAtMost500PerResourceAndNothingWhenClean() = runBlocking {
        // With nothing dirty, push sends no request at all.
        engine.push()
        assertTrue(sentTaskIds.isEmpty())
        (1..501).forEach { db.taskDao().upsert(dirtyTask("t$it", it.toLong())) }
        engine.push()
        assertEquals(500, sentTaskIds.single().size)
        assertEquals(listOf("t501"), db.taskDao().getDirty().map { it.id })
    }

    @Test
    fun statusFollowsTheOutcome() = runBlocking {
        // An IOException maps to OfflineQueued, a non-2xx reply maps to Error carrying the body's
        // error code, and a successful exchange maps to UpToDate.
        answer = { throw IOException("no route") }
        runCatching { engine.pull() }
        assertEquals(SyncStatus.OfflineQueued, tracker.status.value)
        answer = { SyncHttpResponse(500, """{"error":"boom","message":"Server broke"}""") }
        val failure = runCatching { engine.pull() }.exceptionOrNull() as SyncApiException
        assertEquals("boom", failure.code)
        assertEquals(SyncStatus.Error, tracker.status.value)
        answer = { ok(emptyList()) }
        engine.pull()
        assertEquals(SyncStatus.UpToDate, tracker.status.value)
    }

    @Test
    fun retryWorkerRetriesUntilTheCapAndStopsWithoutASession() = runBlocking {
        answer = { throw IOException("offline") }
        // Attempts below MAX_SYNC_RETRY_ATTEMPTS ask WorkManager to retry, and reaching the cap
        // gives up.
        assertEquals(ListenableWorker.Result.retry(), runSyncRetry(engine, MAX_SYNC_RETRY_ATTEMPTS - 1))
        assertEquals(ListenableWorker.Result.failure(), runSyncRetry(engine, MAX_SYNC_RETRY_ATTEMPTS))
        val signedOut = SyncEngine(
            db.taskDao(), db.categoryDao(), db.locationDao(), db.syncStateDao(), SyncApi(object : SyncHttpClient {
                override suspend fun postJson(url: String, accessToken: String, jsonBody: String) = error("not called")
            }),
            accessTokenProvider = { throw OAuthError("login_required") },
        )
        assertEquals(ListenableWorker.Result.failure(), runSyncRetry(signedOut, 0))
        answer = { ok(emptyList()) }
        assertEquals(ListenableWorker.Result.success(), runSyncRetry(engine, 3))
        assertFalse(sentTaskIds.isEmpty())
    }
}
