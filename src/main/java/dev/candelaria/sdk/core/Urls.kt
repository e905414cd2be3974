/*
 * Builds an authorization-code URL with an S256 code challenge by collecting parameters in an
 * ordered map, encoding each key and value, and appending them to the endpoint.
 */
package dev.candelaria.sdk.core

internal object Urls {

    /** Build the authorization URL. Insertion order
     *  is preserved; only non-null parameters are emitted. */
    @Suppress("LongParameterList")
    fun buildAuthorizationUrl(
        authorizationEndpoint: String,
        clientId: String,
        redirectUri: String,
        scope: String,
        state: String,
        codeChallenge: String,
        nonce: String? = null,
        extraParams: Map<String, String>? = null,
    ): String {
        val params = linkedMapOf<String, String>()
        params["response_type"] = "code"
        params["client_id"] = clientId
        params["redirect_uri"] = redirectUri
        params["scope"] = scope
        params["state"] = state
        nonce?.let { params["nonce"] = it }
        params["code_challenge"] = codeChallenge
        params["code_challenge_method"] = "S256"
        // LinkedHashMap overwrites a repeated key in its original position, so an extra such as
        // scope replaces the standard value without moving it.
        extraParams?.forEach { (k, v) -> params[k] = v }
        val query = params.entries.joinToString("&") { (k, v) ->
            "${UrlEncoding.encode(k)}=${UrlEncoding.encode(v)}"
        }
        val separator = if (authorizationEndpoint.contains("?")) "&" else "?"
        return authorizationEndpoint + separator + query
    }
}
