/*
 * Checks and authenticates each tile request. It rejects any URL outside the expected HTTPS tile
 * path, then fetches a token and attaches it as a bearer header. It calls onFailure when the token
 * is missing, the call throws, or the response is unsuccessful.
 */
package dev.belvovik.eunomia.ui.locations

import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class NeptuneTileInterceptor(
    private val accessToken: suspend () -> String?,
    private val onFailure: () -> Unit,
) : Interceptor {
    /**
     * Makes token fetches run one at a time, so concurrent tile loads block in turn on the suspend
     * provider.
     */
    private val tokenLock = Any()

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url
        // The access token is only ever sent to the tile server over HTTPS.
        if (
            url.scheme != "https" ||
                url.host != "tiles.example" ||
                url.port != 443 ||
                !url.encodedPath.startsWith("/v1/tiles/")
        ) throw IOException("Unexpected map resource")

        // A rejected URL above throws without calling onFailure. From here on, every error calls
        // onFailure and is rethrown with one fixed message.
        return try {
            val token =
                synchronized(tokenLock) { runBlocking { accessToken() } }
                    ?: throw IOException("Sign in to load map tiles")
            // A 304 counts as fine. A 302 or 401 calls onFailure but is still returned to the
            // caller.
            chain
                .proceed(
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                )
                .also { if (!it.isSuccessful && it.code != 304) onFailure() }
        } catch (exception: Exception) {
            onFailure()
            throw IOException("Map tiles unavailable")
        }
    }
}
