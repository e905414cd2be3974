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
import org.junit.rules.ExternalResource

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
