package dev.candelaria.sdk.core

import kotlinx.serialization.Serializable

/** Raw OAuth error body shape: `{ error, error_description }`. */
@Serializable
internal data class OAuthErrorBody(
    val error: String? = null,
    val error_description: String? = null,
)
