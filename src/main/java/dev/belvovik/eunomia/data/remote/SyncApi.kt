package dev.belvovik.eunomia.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The sync server's one round-trip: `POST {BASE_URL}/sync`. */
class SyncApi(
    private val http: SyncHttpClient,
    private val baseUrl: String = SyncConfig.BASE_URL,
) {
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    private data class ErrorBody(val error: String? = null, val message: String? = null)

    /** @throws SyncApiException for a non-2xx answer; transport failures surface as IOException. */
    suspend fun sync(request: SyncRequestDto, authorization: String): SyncResponseDto {
        val response = http.postJson(
            "$baseUrl/sync",
            authorization,
            json.encodeToString(SyncRequestDto.serializer(), request),
        )
        if (response.status !in 200..299) {
            val body = runCatching { json.decodeFromString(ErrorBody.serializer(), response.body) }.getOrNull()
            throw SyncApiException(response.status, body?.error, body?.message ?: "Sync failed with HTTP ${response.status}")
        }
        return json.decodeFromString(SyncResponseDto.serializer(), response.body)
    }
}
