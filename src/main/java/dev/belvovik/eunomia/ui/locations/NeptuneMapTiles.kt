/*
 * Builds the HTTP client used to load raster map tiles with a bearer token, and holds the style
 * JSON that points at that single tile source (256-pixel tiles, zoom 0 to 19).
 */
package dev.belvovik.eunomia.ui.locations

import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient

internal class NeptuneMapTiles(accessToken: suspend () -> String?) {
    /**
     * Set to true by the interceptor's failure callback; nothing in this class sets it back to
     * false.
     */
    val failed = MutableStateFlow(false)
    /**
     * Redirects are not followed, so a 3xx reply reaches the interceptor as a failed response and
     * the Authorization header is never sent on to another location.
     */
    val client: OkHttpClient =
        OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(NeptuneTileInterceptor(accessToken) { failed.value = true })
            .build()

    companion object {
        val STYLE: String =
            """{"version":8,"sources":{"neptune":{"type":"raster",
"tiles":["https://tiles.example/v1/tiles/{z}/{x}/{y}"],
"tileSize":256,"minzoom":0,"maxzoom":19,
"attribution":"© OpenStreetMap contributors"}},
"layers":[{"id":"tiles","type":"raster","source":"neptune"}]}"""
    }
}
