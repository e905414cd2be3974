/*
 * Stand-in plumbing shared by the loopback servers in stubs/ (sign-in provider, sync server, tile
 * server): an HTTPS server on a loopback address with the stubs' self-signed certificate.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Builds loopback HTTPS servers on port 443 with a keystore-loaded TLS context, turning a handler
 * exception into a 500 JSON reply and always closing the exchange; respondBytes sends length -1
 * and no stream for an empty body, and query decodes form-style pairs.
 */
internal object StubHttps {
    /** The certificate that tools/certificate.sh makes; the test JVM trusts it. */
    private val sslContext: SSLContext by lazy {
        val path = System.getProperty("stubs.keystore") ?: "target/stubs.jks"
        val password = "stubpass".toCharArray()
        val keyStore = KeyStore.getInstance("JKS").apply { File(path).inputStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }

    fun server(address: String, handler: (HttpExchange) -> Unit): HttpsServer =
        HttpsServer.create(InetSocketAddress(address, 443), 16).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            createContext("/") { exchange ->
                try {
                    handler(exchange)
                } catch (e: Exception) {
                    respond(exchange, 500, """{"error":"server_error","message":"${e.javaClass.simpleName}"}""")
                } finally {
                    exchange.close()
                }
            }
        }

    fun respond(exchange: HttpExchange, status: Int, body: String, type: String = "application/json") =
        respondBytes(exchange, status, body.toByteArray(), type)

    fun respondBytes(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    fun bearer(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.takeIf { it.isNotBlank() }
}
