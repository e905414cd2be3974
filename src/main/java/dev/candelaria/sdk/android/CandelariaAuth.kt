package dev.candelaria.sdk.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import dev.candelaria.sdk.android.internal.AuthorizationManagementActivity
import dev.candelaria.sdk.android.storage.EncryptedTokenStorage
import dev.candelaria.sdk.core.AuthStorage
import dev.candelaria.sdk.core.DefaultHttpClient
import dev.candelaria.sdk.core.DiscoveryCache
import dev.candelaria.sdk.core.HttpClient
import dev.candelaria.sdk.core.IdTokenClaims
import dev.candelaria.sdk.core.JsonWebKeySet
import dev.candelaria.sdk.core.JwksCache
import dev.candelaria.sdk.core.Jwt
import dev.candelaria.sdk.core.OAuthError
import dev.candelaria.sdk.core.Pkce
import dev.candelaria.sdk.core.RawTokenResponse
import dev.candelaria.sdk.core.TokenClient
import dev.candelaria.sdk.core.TokenSet
import dev.candelaria.sdk.core.Urls
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Android Auth SDK for the Candelaria OAuth 2.0 / OpenID Connect provider. One instance owns the
 * whole flow: login via [createLoginIntent] and [handleLoginResult], token refresh, and logout.
 *
 * The session is persisted through an [AuthStorage] ([EncryptedTokenStorage] by default) and
 * restored when the instance is created.
 *
 * Every `suspend` method here is intended to be called from a coroutine.
 */
class CandelariaAuth(
    context: Context,
    val issuer: String,
    val clientId: String,
    val redirectUri: String,
    val defaultScope: String = "openid profile email",
    private val storage: AuthStorage = EncryptedTokenStorage(context),
    private val http: HttpClient = DefaultHttpClient,
    private val refreshSkewSeconds: Long = 60,
) {
    /**
     * Only the application context is kept, so a passed Activity is not retained beyond this call.
     */
    private val appContext = context.applicationContext

    private val discoveryCache = DiscoveryCache(http)
    private val jwksCache = JwksCache(http)
    private val tokenClient = TokenClient(http)

    private val json = Json { ignoreUnknownKeys = true }

    private val refreshMutex = Mutex()

    private val _events = MutableSharedFlow<CandelariaAuthEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<CandelariaAuthEvent> = _events.asSharedFlow()

    var tokenSet: TokenSet? = null
        private set
    private var claims: IdTokenClaims? = null
        private set

    @Serializable
    private data class PendingLogin(val codeVerifier: String, val nonce: String, val redirectUri: String)

    @Serializable
    private data class PersistedSession(val tokenSet: TokenSet, val claims: IdTokenClaims?)

    private object Keys {
        const val PENDING_PREFIX = "candelaria.pending."
        const val SESSION = "candelaria.session"
    }

    init {
        // Restoring runs a synchronous storage read inside the constructor.
        restore()
    }

    private fun restore() {
        val raw = storage.getItem(Keys.SESSION) ?: return
        val persisted = runCatching {
            json.decodeFromString(PersistedSession.serializer(), raw)
        }.getOrNull()

        // Unreadable stored data is deleted so later launches don't keep failing to decode it.
        if (persisted == null) {
            storage.removeItem(Keys.SESSION)
            return
        }
        // A restored access token with no refresh token is unusable once it expires — clear it
        // rather than holding a session we'll never be able to renew.
        if (persisted.tokenSet.refreshToken == null &&
            persisted.tokenSet.expiresAtEpochMs <= System.currentTimeMillis()
        ) {
            storage.removeItem(Keys.SESSION)
            return
        }

        tokenSet = persisted.tokenSet
        claims = persisted.claims
    }

    private fun persist() {
        val current = tokenSet
        // A null `tokenSet` deletes the stored session instead of writing an empty one.
        if (current == null) {
            storage.removeItem(Keys.SESSION)
            return
        }
        storage.setItem(Keys.SESSION, json.encodeToString(PersistedSession.serializer(), PersistedSession(current, claims)))
    }

    /** Returns the JWKS, re-fetching it once if it has no key with the token's `kid`. */
    private suspend fun jwksForToken(jwksUri: String, kid: String?): JsonWebKeySet {
        val set = jwksCache.fetch(jwksUri)
        // A null `kid` skips the refetch. After one refetch the set is returned even if the key is
        // still absent, leaving the rejection to verification.
        if (kid == null || set.keys.any { it.kid == kid }) return set
        jwksCache.clear(jwksUri)
        return jwksCache.fetch(jwksUri)
    }

    private suspend fun adoptTokenResponse(raw: RawTokenResponse, nonce: String?): TokenSet {
        val set = TokenSet.from(raw)

        val idToken = set.idToken
        val verifiedClaims = if (idToken != null) {
            val document = discoveryCache.fetch(issuer)
            val kid = Jwt.decodeHeader(idToken).kid
            val jwks = jwksForToken(document.jwksUri, kid)
            // The issuer from the discovery document is the one the token's `iss` is checked
            // against.
            Jwt.verifyIdToken(idToken, document.issuer, clientId, jwks, nonce)
        } else {
            null
        }

        // Session fields change only after the ID token verifies, so a failed verification leaves
        // the previous session and stored copy untouched. A refresh without an ID token keeps the
        // claims already verified.
        tokenSet = set
        claims = verifiedClaims ?: claims.takeIf { nonce == null }
        persist()
        // This also fires after the first login, not only after a refresh. `tryEmit` never
        // suspends: with no collector the event is lost, and with slow collectors it is dropped
        // once the 8-slot buffer is full.
        _events.tryEmit(CandelariaAuthEvent.TokenRefreshed(set))
        return set
    }

    /**
     * Builds and returns the [Intent] that opens the login page's authorization endpoint.
     * The caller launches it, e.g. with a `registerForActivityResult` launcher, and passes the
     * resulting [ActivityResult] to [handleLoginResult].
     *
     * This fetches the OIDC discovery document, generates a fresh PKCE/state/nonce set, persists
     * the pending-login record keyed by `state`, and builds the start [Intent] for
     * [AuthorizationManagementActivity].
     */
    suspend fun createLoginIntent(scope: String? = null, extraParams: Map<String, String>? = null): Intent {
        val document = discoveryCache.fetch(issuer)

        val codeVerifier = Pkce.generateCodeVerifier()
        val codeChallenge = Pkce.generateCodeChallenge(codeVerifier)
        val state = Pkce.generateState()
        val nonce = Pkce.generateNonce()

        val url = Urls.buildAuthorizationUrl(
            authorizationEndpoint = document.authorizationEndpoint,
            clientId = clientId,
            redirectUri = redirectUri,
            scope = scope ?: defaultScope,
            state = state,
            codeChallenge = codeChallenge,
            nonce = nonce,
            extraParams = extraParams,
        )

        // Keying by `state` lets several login attempts stay pending at once. `redirectUri` is
        // stored because the token request must repeat the value sent in the authorization
        // request.
        storage.setItem(
            Keys.PENDING_PREFIX + state,
            json.encodeToString(PendingLogin.serializer(), PendingLogin(codeVerifier, nonce, redirectUri)),
        )

        return AuthorizationManagementActivity.createStartIntent(appContext, url)
    }

    /**
     * Completes the login flow: extracts and validates the callback URI from [result], looks up
     * and removes the pending-login record by `state`, exchanges the authorization code at the
     * token endpoint, and verifies the ID token before adopting the session.
     *
     * @throws OAuthError with code `access_denied` if the user canceled the login, `invalid_state`
     *   if `state` is unknown or already used, or the authorization server's own error code if the
     *   callback carries one.
     */
    suspend fun handleLoginResult(result: ActivityResult): RedirectCallbackResult {
        if (result.resultCode != Activity.RESULT_OK) {
            throw OAuthError("access_denied", "The user canceled the login")
        }
        val uri = result.data?.data
            ?: throw OAuthError("invalid_request", "No callback URI returned")

        // The server's error is reported before checking `code` or `state`, because an error
        // callback may carry neither.
        uri.getQueryParameter("error")?.let { errorParam ->
            throw OAuthError(errorParam, uri.getQueryParameter("error_description"))
        }

        val code = uri.getQueryParameter("code")
            ?: throw OAuthError("invalid_request", "Callback URI is missing code")
        val state = uri.getQueryParameter("state")
            ?: throw OAuthError("invalid_request", "Callback URI is missing state")

        val key = Keys.PENDING_PREFIX + state
        val pendingRaw = storage.getItem(key)
            ?: throw OAuthError(
                "invalid_state",
                "No matching login attempt for this state — it may have expired, already been used, or this is a forged callback",
            )
        // The record is removed before the code exchange, so each `state` works once. A failed
        // decode, exchange or ID-token check still consumes it, and a retry needs a fresh
        // `createLoginIntent`.
        storage.removeItem(key)
        val pending = json.decodeFromString(PendingLogin.serializer(), pendingRaw)

        val document = discoveryCache.fetch(issuer)
        val raw = tokenClient.exchangeAuthorizationCode(
            tokenEndpoint = document.tokenEndpoint,
            clientId = clientId,
            code = code,
            redirectUri = pending.redirectUri,
            codeVerifier = pending.codeVerifier,
        )
        val set = adoptTokenResponse(raw, pending.nonce)
        // `claims` is read after adoption, so it holds the freshly verified claims, or null when
        // no ID token was returned.
        return RedirectCallbackResult(tokenSet = set, claims = claims)
    }

    /** Refreshes the session's access token. Concurrent calls are serialized by a mutex. */
    suspend fun refreshTokens(): TokenSet = refreshMutex.withLock { doRefresh() }

    private suspend fun doRefresh(): TokenSet {
        val current = tokenSet
        val refreshToken = current?.refreshToken
            ?: throw OAuthError("login_required", "No refresh token available — call login() again")

        try {
            val document = discoveryCache.fetch(issuer)
            val raw = tokenClient.refreshTokenGrant(
                tokenEndpoint = document.tokenEndpoint,
                clientId = clientId,
                refreshToken = refreshToken,
            )
            // A refresh has no login attempt, so no nonce is checked. A response without a new
            // refresh token leaves the one in use valid.
            return adoptTokenResponse(raw.copy(refreshToken = raw.refreshToken ?: refreshToken), null)
        } catch (e: OAuthError) {
            clearSession()
            _events.tryEmit(CandelariaAuthEvent.Error(e))
            throw e
        }
    }

    /**
     * Returns the current access token, refreshing it first if it's within `refreshSkewSeconds`
     * of expiry.
     *
     * @throws OAuthError with code `login_required` if no session exists.
     */
    suspend fun getAccessToken(): String {
        val current = tokenSet
            ?: throw OAuthError("login_required", "No active session — call login() first")
        val expiresAt = current.expiresAtEpochMs
        val skewMs = refreshSkewSeconds * 1000
        // Example: expiry at 1,000,000 ms with a 60 s skew (60,000 ms) returns the cached token
        // only while now is below 940,000 ms.
        if (expiresAt - skewMs > System.currentTimeMillis()) return current.accessToken
        return refreshTokens().accessToken
    }

    val user: IdTokenClaims? get() = claims
    val isAuthenticated: Boolean get() = tokenSet != null

    private fun clearSession() {
        tokenSet = null
        claims = null
        storage.removeItem(Keys.SESSION)
    }

    /**
     * Ends the session locally, and — if a refresh token exists and the discovery document
     * advertises a revocation endpoint — best-effort revokes it server-side.
     */
    suspend fun logout(revoke: Boolean = true) {
        // This is read before `clearSession` nulls `tokenSet`.
        val refreshToken = tokenSet?.refreshToken
        clearSession()
        if (revoke && refreshToken != null) {
            // Revocation failures are swallowed because the local session is already gone.
            runCatching {
                val endpoint = discoveryCache.fetch(issuer).revocationEndpoint
                if (endpoint != null) {
                    tokenClient.revokeToken(endpoint, refreshToken, "refresh_token", clientId)
                }
            }
        }
        // This is emitted whether or not revocation ran or succeeded.
        _events.tryEmit(CandelariaAuthEvent.LoggedOut)
    }
}
