/*
 * Drives the real sign-in screen end to end under Robolectric. The test clicks through to the
 * provider, lets playBrowser answer the login intent the SDK launched, and checks that the app
 * container's auth client is authenticated. It then signs out and waits for the stub to record a
 * revoked refresh token. FreshDatabase is ordered before the activity rule so the activity starts
 * on a fresh database.
 */
package dev.belvovik.eunomia.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.EunomiaApplication
import dev.belvovik.eunomia.MainActivity
import dev.belvovik.eunomia.playBrowser
import org.junit.After
import org.junit.Assert.assertTrue
import dev.belvovik.eunomia.FreshDatabase
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.Stubs

@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()
    private val stubs = Stubs()

    @After
    fun tearDown() = stubs.close()

    /** Hands the login the SDK started to the browser, and its answer back to the app. */
    private fun completeBrowserLogin() {
        // Takes the intent the SDK launched for a result and returns the browser's answer against
        // that same intent, as the system would.
        val main = shadowOf(compose.activity)
        val start = main.nextStartedActivityForResult
        val result = playBrowser(start.intent)
        main.receiveResult(start.intent, result.resultCode, result.data)
    }

    @Test
    fun signInThroughTheProviderThenSignOut() {
        compose.onNodeWithText("Sign in to sync").performClick()
        compose.onNodeWithText("Sign in").performClick()
        // The login is launched asynchronously after the click, so the test waits until an
        // activity for a result has actually been started before handing it over.
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivityForResult() != null }
        completeBrowserLogin()

        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Sign out")).fetchSemanticsNodes().isNotEmpty() }
        val auth = (compose.activity.application as EunomiaApplication).container.candelariaAuth
        assertTrue(auth.isAuthenticated)

        compose.onNodeWithText("Sign out").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Sign in to sync")).fetchSemanticsNodes().isNotEmpty() }
        // The revocation can reach the stub after the screen has already changed, hence a separate
        // wait.
        compose.waitUntil(10_000) { stubs.signIn.revokedRefreshTokens.isNotEmpty() }
    }
}
