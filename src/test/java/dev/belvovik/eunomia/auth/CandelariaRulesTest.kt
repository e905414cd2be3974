/*
 * Exercises the auth SDK's rules against stub sign-in endpoints that Stubs starts and that are
 * closed after each test. The tests cover PKCE and authorization URL building, session persistence
 * and single-use state, ID token nonce and signature checks, token refresh across a key rotation
 * and a revocation, and the login view model's message for a cancelled browser. Most tests build a
 * client with newAuth, drive a login through browserLogin or signInThroughBrowser, and then read
 * the code of the OAuthError that oauthError captures.
 */
package dev.belvovik.eunomia.auth

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.MainDispatcherRule
import dev.belvovik.eunomia.browserLogin
import dev.belvovik.eunomia.di.AppContainer
import dev.belvovik.eunomia.signInThroughBrowser
import dev.belvovik.eunomia.ui.auth.LoginViewModel
import dev.candelaria.sdk.android.CandelariaAuth
import dev.candelaria.sdk.core.Base64Url
import dev.candelaria.sdk.core.Jwt
import dev.candelaria.sdk.core.MemoryStorage
import dev.candelaria.sdk.core.OAuthError
import dev.candelaria.sdk.core.Pkce
import dev.candelaria.sdk.core.Urls
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.Stubs

@RunWith(AndroidJUnit4::class)
class CandelariaRulesTest {
    @get:Rule
    val main = MainDispatcherRule()

    private val stubs = Stubs()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * A null storage leaves the client on its default store, which the session test reads back
     * through shared preferences and restores in a second client. Otherwise each client gets its
     * own fresh MemoryStorage and starts signed out.
     */
    private fun newAuth(storage: MemoryStorage? = MemoryStorage()) = if (storage == null) {
        CandelariaAuth(context, AppContainer.AUTH_ISSUER, AppContainer.AUTH_CLIENT_ID, AppContainer.AUTH_REDIRECT_URI)
    } else {
        CandelariaAuth(context, AppContainer.AUTH_ISSUER, AppContainer.AUTH_CLIENT_ID, AppContainer.AUTH_REDIRECT_URI, storage = storage)
    }

    /**
     * Runs the suspend block to completion and casts whatever it threw to OAuthError. If the block
     * returns normally or throws another type, the cast itself throws, so a missing error fails
     * the test.
     */
    private fun oauthError(block: suspend () -> Unit): OAuthError =
        runCatching { runBlocking { block() } }.exceptionOrNull() as OAuthError

    @After
    fun tearDown() = stubs.close()

    @Test
    fun pkceChallengeAndAuthorizationUrl() {
        // Pins the challenge for one fixed verifier, so any change to how the challenge is derived
        // or encoded breaks this line.
        assertEquals("yLeHHbE8SqnkY9wwyaKXCamwXM_i3zl0rlYjyKpqsJQ", Pkce.generateCodeChallenge("eunomia-test-verifier-0123456789abcdefghijklmnopq"))
        // Parameters come out in a fixed order. Values are percent-encoded with spaces as %20
        // rather than +, and the entries of the extra map are appended last.
        assertEquals(
            "https://a.example/auth?response_type=code&client_id=c&redirect_uri=app%3A%2Fcb&scope=openid%20email&state=s" +
                "&nonce=n&code_challenge=x&code_challenge_method=S256&prompt=login",
            Urls.buildAuthorizationUrl("https://a.example/auth", "c", "app:/cb", "openid email", "s", "x", "n", mapOf("prompt" to "login")),
        )
        // When the endpoint already carries a query, the new parameters are joined with & instead
        // of a second ?.
        assertTrue(Urls.buildAuthorizationUrl("https://a.example/auth?tenant=1", "c", "r", "o", "s", "x").startsWith("https://a.example/auth?tenant=1&response_type=code"))
    }

    @Test
    fun sessionIsEncryptedRestoredAndTheStateWorksOnce() {
        // This client uses the default storage, so the fresh client on the next lines can only be
        // authenticated by restoring what this one saved.
        val auth = newAuth(storage = null)
        val result = auth.browserLogin()
        runBlocking { auth.handleLoginResult(result) }
        assertTrue(newAuth(storage = null).isAuthenticated)
        val prefs = context.getSharedPreferences("candelaria.tokens", Context.MODE_PRIVATE).all.values.joinToString()
        // The raw access token must not appear in any stored preference value, so the session is
        // not kept in plain form.
        assertFalse(prefs.contains(auth.tokenSet!!.accessToken))
        // Replaying the same result fails because the first call already consumed the pending
        // state.
        assertEquals("invalid_state", oauthError { auth.handleLoginResult(result) }.code)
        // A cancelled result with no data maps to access_denied.
        assertEquals("access_denied", oauthError { auth.handleLoginResult(ActivityResult(Activity.RESULT_CANCELED, null)) }.code)
    }

    @Test
    fun idTokenWithAnotherNonceOrSignatureIsRefused() {
        // The stub now signs the ID token with a nonce other than the one the client sent.
        stubs.signIn.nonceOverride = "replayed"
        val auth = newAuth()
        assertEquals("invalid_id_token", oauthError { auth.handleLoginResult(auth.browserLogin()) }.code)
        assertFalse(auth.isAuthenticated)

        stubs.signIn.nonceOverride = null
        auth.signInThroughBrowser()
        // Splits the JWT into its three base64url parts. Only the payload is altered below, so the
        // original signature no longer matches it.
        val (header, payload, signature) = auth.tokenSet!!.idToken!!.split('.')
        val forged = Base64Url.encode(Base64Url.decode(payload).decodeToString().replace("Test User", "Mallory").toByteArray())
        // Fetches the issuer's key set directly, so verifyIdToken can be called without going
        // through the client.
        val jwks = runBlocking { dev.candelaria.sdk.core.JwksCache().fetch("${AppContainer.AUTH_ISSUER}/jwks") }
        val error = runCatching {
            Jwt.verifyIdToken("$header.$forged.$signature", AppContainer.AUTH_ISSUER, AppContainer.AUTH_CLIENT_ID, jwks, null)
        }.exceptionOrNull() as OAuthError
        assertEquals("Invalid signature", error.description)
    }

    @Test
    fun tokenNearExpiryIsRefreshedAgainstARotatedKeyAndAFailedRefreshEndsTheSession() {
        // A 30-second access token counts as near expiry, so the next getAccessToken refreshes
        // instead of returning it.
        stubs.signIn.accessTokenSeconds = 30
        val auth = newAuth()
        auth.signInThroughBrowser()
        val first = auth.tokenSet!!.accessToken
        // New tokens are now signed with a different key, so the refresh succeeds only if the
        // client accepts a token signed with the new key.
        stubs.signIn.rotateKey()
        stubs.signIn.accessTokenSeconds = 3600
        val refreshed = runBlocking { auth.getAccessToken() }
        assertNotEquals(first, refreshed)
        // A second call returns the same token, since the refreshed one lasts an hour.
        assertEquals(refreshed, runBlocking { auth.getAccessToken() })

        // The refresh response now carries only an access token. The client keeps the previous
        // refresh token and the user it already knew.
        stubs.signIn.refreshGivesAccessTokenOnly = true
        val refreshToken = auth.tokenSet!!.refreshToken
        runBlocking { auth.refreshTokens() }
        assertEquals(refreshToken, auth.tokenSet!!.refreshToken)
        assertEquals("Test User", auth.user?.name)

        val revoked = auth.tokenSet!!.refreshToken!!
        // Revokes the refresh token at the stub directly, without going through the client.
        runBlocking { dev.candelaria.sdk.core.DefaultHttpClient.postForm("${AppContainer.AUTH_ISSUER}/revoke", mapOf("token" to revoked)) }
        // A rejected refresh ends the session, so getAccessToken afterwards reports
        // login_required.
        assertEquals("invalid_grant", oauthError { auth.refreshTokens() }.code)
        assertFalse(auth.isAuthenticated)
        assertEquals("login_required", oauthError { auth.getAccessToken() }.code)
    }

    @Test
    fun cancelledBrowserShowsTheAccessDeniedMessage() {
        val vm = LoginViewModel(newAuth())
        // The success callback throws if it runs, so a cancelled login must never report success.
        vm.handleLoginResult(ActivityResult(Activity.RESULT_CANCELED, null)) { error("not signed in") }
        // Polls every 10 ms for up to 5 s, because the view model handles the result
        // asynchronously.
        runBlocking { kotlinx.coroutines.withTimeout(5_000) { while (vm.uiState.value.errorMessage == null) kotlinx.coroutines.delay(10) } }
        assertEquals("The user canceled the login", vm.uiState.value.errorMessage)
        assertFalse(vm.uiState.value.isLoading)
    }
}
