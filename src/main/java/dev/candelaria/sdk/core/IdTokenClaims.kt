package dev.candelaria.sdk.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Claims del ID Token.
 */
@Serializable
public data class IdTokenClaims(
    val sub: String,
    val iss: String,
    val aud: List<String>,
    val exp: Double,
    val iat: Double,
    /** Auth time, si viene en el token. */
    val authTime: Double?,
    val nonce: String?,
    val email: String?,
    val emailVerified: Boolean?,
    val name: String?,
    /**
     * All claims raw del JWT.
     */
    val raw: Map<String, JsonElement>,
)
