/*
 * Sends form-encoded OAuth requests through an injectable HttpClient. The code exchange and
 * refresh grants go through post, which decodes a RawTokenResponse, while revocation checks only
 * the status. Any non-2xx status becomes an exception from errorFromResponse, so callers get
 * either a result or a throw.
 */
package dev.candelaria.sdk.core

/**
 * Client for the OAuth `/token` and revocation endpoints.
 */
internal class TokenClient(private val http: HttpClient = DefaultHttpClient) {

    suspend fun exchangeAuthorizationCode(
        tokenEndpoint: String,
        clientId: String,
        clientSecret: String? = null,
        code: String,
        redirectUri: String,
        codeVerifier: String,
    ): RawTokenResponse = post(
        tokenEndpoint,
        buildMap {
            put("grant_type", "authorization_code")
            put("code", code)
            put("redirect_uri", redirectUri)
            // The PKCE code_verifier goes with the code so the server can match it to the earlier
            // challenge.
            put("code_verifier", codeVerifier)
            put("client_id", clientId)
            // The client secret is put in the form body only when one is given, so public clients
            // send just client_id.
            if (clientSecret != null) put("client_secret", clientSecret)
        },
    )

    suspend fun refreshTokenGrant(
        tokenEndpoint: String,
        clientId: String,
        clientSecret: String? = null,
        refreshToken: String,
        scope: String? = null,
    ): RawTokenResponse = post(
        tokenEndpoint,
        buildMap {
            put("grant_type", "refresh_token")
            put("refresh_token", refreshToken)
            put("client_id", clientId)
            if (clientSecret != null) put("client_secret", clientSecret)
            if (scope != null) put("scope", scope)
        },
    )

    suspend fun revokeToken(
        revocationEndpoint: String,
        token: String,
        tokenTypeHint: String? = null,
        clientId: String,
        clientSecret: String? = null,
    ) {
        val form = buildMap {
            put("token", token)
            put("client_id", clientId)
            if (tokenTypeHint != null) put("token_type_hint", tokenTypeHint)
            if (clientSecret != null) put("client_secret", clientSecret)
        }
        // A successful revocation returns nothing, and its response body is never read.
        val response = http.postForm(revocationEndpoint, form)
        if (response.status !in 200..299) {
            throw errorFromResponse(response)
        }
    }

    private suspend fun post(url: String, form: Map<String, String>): RawTokenResponse {
        val response = http.postForm(url, form)
        if (response.status !in 200..299) {
            throw errorFromResponse(response)
        }
        // access_token, token_type and expires_in have no defaults, so a 2xx body that lacks any
        // of them makes decoding throw.
        return tokenJson.decodeFromString(RawTokenResponse.serializer(), response.body)
    }
}
