/*
 * Fetches a JSON Web Key Set over HTTP and caches one decoded set per URI in a mutex-guarded map;
 * forceRefresh skips the cache read but still stores the new result.
 */
package dev.candelaria.sdk.core

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Caches JWKS documents per URI. */
public class JwksCache(private val http: HttpClient = DefaultHttpClient) {

    private val mutex = Mutex()
    private val cache = HashMap<String, JsonWebKeySet>()

    @Throws(OAuthError::class)
    public suspend fun fetch(jwksUri: String, forceRefresh: Boolean = false): JsonWebKeySet {
        if (!forceRefresh) {
            mutex.withLock { cache[jwksUri] }?.let { return it }
        }
        val response = http.get(jwksUri)
        // A non-2xx status throws before anything is cached, so the earlier entry for this URI
        // stays.
        if (response.status !in 200..299) throw errorFromResponse(response)
        val jwks = json.decodeFromString(JsonWebKeySet.serializer(), response.body)
        mutex.withLock { cache[jwksUri] = jwks }
        return jwks
    }

    public suspend fun clear(jwksUri: String): JsonWebKeySet? {
        return mutex.withLock { cache.remove(jwksUri) }
    }
}
