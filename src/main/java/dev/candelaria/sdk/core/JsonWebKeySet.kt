package dev.candelaria.sdk.core

import kotlinx.serialization.Serializable

/** A JWKS document. */
@Serializable
public data class JsonWebKeySet(val keys: List<JsonWebKey>)

/** One public key of a [JsonWebKeySet]; RSA keys carry [n] and [e] in base64url. */
@Serializable
public data class JsonWebKey(
    val kty: String,
    val kid: String? = null,
    val alg: String? = null,
    val use: String? = null,
    val n: String? = null,
    val e: String? = null,
)
