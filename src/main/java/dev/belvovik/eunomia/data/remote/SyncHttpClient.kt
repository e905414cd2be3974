/*
 * Contract for posting a JSON string with an access token, returning the response's status and
 * body.
 */
package dev.belvovik.eunomia.data.remote

interface SyncHttpClient {
    suspend fun postJson(url: String, accessToken: String, jsonBody: String): SyncHttpResponse
}
