/*
 * Caches OpenID discovery documents per issuer, fetching each from its well-known path on first
 * request and reusing it afterwards.
 */
package dev.candelaria.sdk.core

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Thread-safe in-memory OIDC discovery document cache keyed by issuer.
 */
class DiscoveryCache(private val http: HttpClient = DefaultHttpClient) {
    private val mutex = Mutex()
    private val cache = HashMap<String, DiscoveryDocument>()

    @Throws(OAuthError::class)
    suspend fun fetch(issuer: String): DiscoveryDocument {
        val key = issuer.trimEnd('/')

        // The lock is released before the request, so concurrent misses may each fetch; the later
        // store wins.
        mutex.withLock { cache[key]?.let { return it } }

        val response = http.get("$key/.well-known/openid-configuration")
        // Failures throw before storing, so later calls retry.
        if (response.status !in 200..299) throw errorFromResponse(response)

        val document = json.decodeFromString<DiscoveryDocument>(response.body)

        mutex.withLock { cache[key] = document }
        return document
    }

    suspend fun clear() {
        mutex.withLock { cache.clear() }
    }
}
