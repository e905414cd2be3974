package dev.candelaria.sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The provider's OpenID configuration (`/.well-known/openid-configuration`). */
@Serializable
public data class DiscoveryDocument(
    val issuer: String,
    @SerialName("authorization_endpoint") val authorizationEndpoint: String,
    @SerialName("token_endpoint") val tokenEndpoint: String,
    @SerialName("jwks_uri") val jwksUri: String,
    @SerialName("revocation_endpoint") val revocationEndpoint: String? = null,
)
