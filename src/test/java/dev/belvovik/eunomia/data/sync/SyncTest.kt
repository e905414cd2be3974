/*
 * Runs sync end to end through the app container against stub sign-in and sync servers. A local
 * write is pushed, three changes from another client arrive one page at a time on a foreground
 * pull, and a write made while the server is down waits in the unique retry work until its
 * constraints are met. After logout, a new write sends nothing. WorkManager uses a synchronous
 * executor, so work runs as soon as the test driver releases it, and awaitMain waits for the
 * conditions that settle asynchronously.
 */
package dev.belvovik.eunomia.data.sync

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import dev.belvovik.eunomia.EunomiaApplication
import dev.belvovik.eunomia.FreshDatabase
import dev.belvovik.eunomia.awaitMain
import dev.belvovik.eunomia.MainActivity
import dev.belvovik.eunomia.data.local.EunomiaDatabase
import dev.belvovik.eunomia.di.AppContainer
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.signInThroughBrowser
import dev.belvovik.eunomia.startManifestProviders
import java.time.Instant
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.Stubs

@RunWith(AndroidJUnit4::class)
class SyncTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    private val stubs = Stubs()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val container: AppContainer = (app as EunomiaApplication).container
    private val taskDao = EunomiaDatabase.getInstance(app).taskDao()

    @After
    fun tearDown() = stubs.close()


    /** Another client of the same user pushes a task straight to the server. */
    private fun pushAsOtherClient(id: String, title: String) {
        // Uses the app's own access token, so the stub files these tasks under the same user as
        // the app.
        val token = runBlocking { container.candelariaAuth.getAccessToken() }
        val body = """{"tasks":[{"id":"$id","title":"$title","baseVersion":0}]}"""
        OkHttpClient().newCall(
            Request.Builder().url("https://api.sync-service.example/api/v1/sync").header("Authorization", "Bearer $token")
                .post(body.toRequestBody("application/json".toMediaType())).build(),
        ).execute().use { check(it.isSuccessful) }
    }

    private fun row(id: String) = runBlocking { taskDao.getById(id) }

    /** J12: push, foreground pull, paging, offline with a retry worker, and nothing while signed out. */
    @Test
    fun syncRoundTrips() {
        startManifestProviders()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        container.candelariaAuth.signInThroughBrowser()
        awaitMain { container.sessionState.isAuthenticated().value }

        // The repository write alone leads to a push: the row turns clean with version 1, and the
        // stub stores its title.
        runBlocking { container.taskRepository.upsert(Task("local-1", "Written offline first", updatedAt = Instant.now())) }
        awaitMain { row("local-1")?.dirty == false }
        assertEquals(1, row("local-1")!!.version)
        // The stored title is a JSON string value, so its quotes are trimmed before comparing.
        assertEquals("Written offline first", stubs.sync.record(stubs.signIn.user, "tasks", "local-1")!!["title"].toString().trim('"'))

        // Three changes from another client arrive on the next foreground pull, one page each.
        stubs.sync.pageSize = 1
        // With a page size of 1, the three remote tasks can only arrive on the pull one page per
        // request.
        listOf("a", "b", "c").forEach { pushAsOtherClient("remote-$it", "From laptop $it") }
        val requestsBefore = stubs.sync.requests
        ActivityScenario.launch(MainActivity::class.java).use {
            awaitMain { row("remote-c") != null && container.syncStatusTracker.status.value == SyncStatus.UpToDate }
        }
        // Exactly three requests between the two counts means one page per request and no other
        // call.
        assertEquals(3, stubs.sync.requests - requestsBefore)
        assertEquals("4", runBlocking { EunomiaDatabase.getInstance(app).syncStateDao().getSyncToken() })
        assertEquals("From laptop b", row("remote-b")!!.title)

        // With the server gone the change stays queued and a retry waits for the network.
        stubs.sync.stop()
        runBlocking { container.taskRepository.upsert(Task("local-2", "While offline", updatedAt = Instant.now())) }
        awaitMain { container.syncStatusTracker.status.value == SyncStatus.OfflineQueued }
        val work = WorkManager.getInstance(app)
        awaitMain { work.getWorkInfosForUniqueWork(AppContainer.SYNC_RETRY_WORK).get().isNotEmpty() }
        val retry = work.getWorkInfosForUniqueWork(AppContainer.SYNC_RETRY_WORK).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, retry.state)
        assertTrue(row("local-2")!!.dirty)

        stubs.sync.start()
        // The retry runs only once its constraints are marked as met, standing in for the network
        // coming back.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(retry.id)
        awaitMain { work.getWorkInfoById(retry.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        awaitMain { row("local-2")?.dirty == false }

        // After logout there is no session, so the next write must stay dirty and cause no
        // request.
        runBlocking { container.candelariaAuth.logout() }
        val requestsSignedIn = stubs.sync.requests
        runBlocking { container.taskRepository.upsert(Task("local-3", "Signed out", updatedAt = Instant.now())) }
        // A fixed wait gives any sync started by the write time to reach the server before the
        // requests are counted.
        Thread.sleep(300)
        assertEquals(requestsSignedIn, stubs.sync.requests)
        assertTrue(row("local-3")!!.dirty)
        assertFalse(container.sessionState.isAuthenticated().value)
    }
}
