/*
 * Stand-in for the map tile server (a service that can't be had here), on loopback at
 * https://tiles.example/v1/tiles/{z}/{x}/{y}: serves a plain 256-pixel PNG tile to a valid bearer
 * token from the sign-in stand-in, 401 otherwise.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class StubTileServer(
    private val auth: StubSignInProvider,
    private val address: String = "127.0.0.4",
) {
    /** The tiles served, as "z/x/y". */
    val served: MutableList<String> = CopyOnWriteArrayList()
    private var server: HttpsServer? = null
    private val tilePath = Regex("""^/v1/tiles/(\d+)/(\d+)/(\d+)$""")

    fun start() = apply { server = StubHttps.server(address, ::handle).also { it.start() } }

    fun stop() { server?.stop(0); server = null }

    private fun handle(exchange: HttpExchange) {
        val match = tilePath.matchEntire(exchange.requestURI.path)
            ?: return StubHttps.respond(exchange, 404, """{"error":"not_found"}""")
        if (auth.userFor(StubHttps.bearer(exchange)) == null) return StubHttps.respond(exchange, 401, """{"error":"unauthorized"}""")
        val (z, x, y) = match.destructured
        if (x.toLong() >= (1L shl z.toInt()) || y.toLong() >= (1L shl z.toInt())) return StubHttps.respond(exchange, 404, """{"error":"no_tile"}""")
        served += "$z/$x/$y"
        StubHttps.respondBytes(exchange, 200, tile(z.toInt()), "image/png")
    }

    /** A solid tile, shaded by zoom level. */
    private fun tile(zoom: Int): ByteArray {
        val image = BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)
        val shade = 0xAAD3DF - zoom * 0x030303
        for (px in 0 until 256) for (py in 0 until 256) image.setRGB(px, py, shade)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
