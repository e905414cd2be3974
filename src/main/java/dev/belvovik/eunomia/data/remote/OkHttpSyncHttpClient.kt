package dev.belvovik.eunomia.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** [SyncHttpClient] over OkHttp, with the access token as a bearer token. */
class OkHttpSyncHttpClient(private val client: OkHttpClient = OkHttpClient()) : SyncHttpClient {
    override suspend fun postJson(url: String, accessToken: String, jsonBody: String): SyncHttpResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $accessToken")
                .post(jsonBody.toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { SyncHttpResponse(it.code, it.body?.string().orEmpty()) }
        }
}
