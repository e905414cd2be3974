package dev.candelaria.sdk.core

import kotlinx.serialization.json.Json

/** Decodes the provider's documents, ignoring fields the SDK does not read. */
internal val json: Json = Json { ignoreUnknownKeys = true }

/** Decodes token responses. */
internal val tokenJson: Json = Json { ignoreUnknownKeys = true }

/** Maps a non-2xx response to its [OAuthError], from the `{error, error_description}` body when it has one. */
internal fun errorFromResponse(response: HttpResponse): OAuthError {
    val body = runCatching { json.decodeFromString(OAuthErrorBody.serializer(), response.body) }.getOrNull()
    return OAuthError(
        body?.error ?: "http_${response.status}",
        body?.error_description,
        status = response.status,
    )
}
