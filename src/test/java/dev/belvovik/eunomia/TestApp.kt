package dev.belvovik.eunomia

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.rules.ActivityScenarioRule
import dev.belvovik.eunomia.data.local.EunomiaDatabase
import dev.belvovik.eunomia.di.AppContainer
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import androidx.activity.result.ActivityResult
import androidx.startup.InitializationProvider
import dev.candelaria.sdk.android.CandelariaAuth
import dev.candelaria.sdk.android.internal.AuthorizationManagementActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** The container the running app built. */
val AppRule.container: AppContainer get() = (activity.application as EunomiaApplication).container

/** Waits until a node with [text] shows, and returns it. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000): SemanticsNodeInteraction {
    try {
        waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(onRoot().printToString())
        throw e
    }
    return onAllNodesWithText(text, substring = substring)[0]
}

/** Waits until no node shows [text]. */
fun ComposeTestRule.awaitNoText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/** The top edge of the last node with [text] (list rows come after chips), to compare the order of rows. */
fun ComposeTestRule.topOf(text: String): Float = onAllNodesWithText(text).fetchSemanticsNodes().last().boundsInRoot.top

/**
 * Closes the process-wide database after a test, so the next test's application opens its own
 * file: Robolectric gives each test a new application and files, but keeps the app's statics.
 */
class FreshDatabase : ExternalResource() {
    override fun after() = close()

    fun close() {
        val field = EunomiaDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as EunomiaDatabase?)?.close()
        field.set(null, null)
    }
}

/** Signs in through the SDK's own activity and the provider stand-in (see [browserLogin]). */
fun CandelariaAuth.signInThroughBrowser() = runBlocking { handleLoginResult(browserLogin()) }

/** Starts a login and plays the browser for it (see [playBrowser]). */
fun CandelariaAuth.browserLogin(): ActivityResult = playBrowser(runBlocking { createLoginIntent() })

/**
 * Plays the browser for the SDK's own activity started with [start]: follows the authorization
 * URL to the provider stand-in and hands its redirect back; returns what the activity answers.
 */
fun playBrowser(start: Intent): ActivityResult {
    val activity = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, start).setup()
    val connection = URL(shadowOf(activity.get()).nextStartedActivity.dataString).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location"))))
    val result = ActivityResult(shadowOf(activity.get()).resultCode, shadowOf(activity.get()).resultIntent)
    // Gone again, as after a real login, so the app's next start counts as coming to the foreground.
    activity.pause().stop().destroy()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    return result
}

/**
 * Creates the manifest's androidx.startup provider, as a device does before the application
 * starts (Robolectric creates no providers); it attaches ProcessLifecycleOwner to the activities.
 */
fun startManifestProviders() {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "dev.belvovik.eunomia.androidx-startup")
}

/** Runs the main looper until [condition] holds, for work that crosses threads (Room, receivers). */
fun awaitMain(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
