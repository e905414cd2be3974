package dev.candelaria.sdk.core

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A response's status code and body text. */
public data class HttpResponse(val status: Int, val body: String)

/** The HTTP calls the SDK makes. */
public interface HttpClient {
    @Throws(IOException::class)
    public suspend fun get(url: String): HttpResponse

    /** POSTs [form] as `application/x-www-form-urlencoded`. */
    @Throws(IOException::class)
    public suspend fun postForm(url: String, form: Map<String, String>): HttpResponse
}

/** [HttpClient] over [HttpURLConnection], run on [Dispatchers.IO]. */
public object DefaultHttpClient : HttpClient {
    override suspend fun get(url: String): HttpResponse = request(url, null)

    override suspend fun postForm(url: String, form: Map<String, String>): HttpResponse =
        request(url, form.entries.joinToString("&") { (k, v) -> "${UrlEncoding.encode(k)}=${UrlEncoding.encode(v)}" })

    private suspend fun request(url: String, form: String?): HttpResponse = withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("Accept", "application/json")
            if (form != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            HttpResponse(status, stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            connection.disconnect()
        }
    }
}
