package dev.candelaria.sdk.core

import kotlinx.serialization.Serializable

/** Parsed token set. */
@Serializable
public data class TokenSet(
    val accessToken: String,
    /** OIDC ID token, if the response carried one. */
    val idToken: String? = null,
    /** Refresh token, if the response carried one. */
    val refreshToken: String? = null,
    val tokenType: String,
    val scope: String? = null,
    /** Access token expiry, in epoch milliseconds (absolute). */
    val expiresAtEpochMs: Long,
) {
    /**
     * from converts raw.expiresIn seconds to an absolute expiry. For example, receipt at 1,000,000
     * ms with expiresIn 3600 gives 4,600,000 ms. An earlier receivedAtEpochMs makes the token
     * expire sooner.
     */
    public companion object {
        /** Build from a raw token response. [receivedAtEpochMs] defaults to now. */
        internal fun from(raw: RawTokenResponse, receivedAtEpochMs: Long = System.currentTimeMillis()): TokenSet =
            TokenSet(
                accessToken = raw.accessToken,
                idToken = raw.idToken,
                refreshToken = raw.refreshToken,
                tokenType = raw.tokenType,
                scope = raw.scope,
                expiresAtEpochMs = receivedAtEpochMs + raw.expiresIn * 1000L,
            )
    }
}
