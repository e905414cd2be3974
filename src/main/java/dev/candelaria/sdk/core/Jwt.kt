package dev.candelaria.sdk.core

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Decoding and verification of compact JWTs (ID tokens). */
internal object Jwt {
    private fun parts(token: String): List<String> =
        token.split('.').takeIf { it.size == 3 } ?: throw OAuthError("invalid_id_token", "Malformed JWT")

    private fun decodeJson(part: String): JsonObject =
        runCatching { json.parseToJsonElement(Base64Url.decode(part).decodeToString()).jsonObject }
            .getOrElse { throw OAuthError("invalid_id_token", "Malformed JWT") }

    private fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.contentOrNull

    fun decodeHeader(token: String): JwtHeader {
        val header = decodeJson(parts(token)[0])
        return JwtHeader(header.string("alg") ?: throw OAuthError("invalid_id_token", "JWT header has no alg"), header.string("kid"))
    }

    /**
     * Verifies an ID token's RS256 signature against [jwks] (the key named by the header's kid, or
     * any RSA key when there is none) and its iss, aud, exp and nonce claims.
     */
    fun verifyIdToken(
        idToken: String,
        issuer: String,
        clientId: String,
        jwks: JsonWebKeySet,
        nonce: String?,
        nowEpochSeconds: Long = System.currentTimeMillis() / 1000,
    ): IdTokenClaims {
        val (headerPart, payloadPart, signaturePart) = parts(idToken)
        val header = decodeHeader(idToken)
        if (header.alg != "RS256") throw OAuthError("invalid_id_token", "Unsupported alg: ${header.alg}")
        val candidates = jwks.keys.filter { it.kty == "RSA" && (header.kid == null || it.kid == header.kid) }
        if (candidates.isEmpty()) throw OAuthError("invalid_id_token", "No key matches kid ${header.kid}")
        val signingInput = "$headerPart.$payloadPart".toByteArray(Charsets.US_ASCII)
        val signature = runCatching { Base64Url.decode(signaturePart) }.getOrElse { ByteArray(0) }
        if (candidates.none { RsaVerifier.verify(signingInput, signature, it) }) {
            throw OAuthError("invalid_id_token", "Invalid signature")
        }

        val payload = decodeJson(payloadPart)
        val iss = payload.string("iss")
        if (iss != issuer) throw OAuthError("invalid_id_token", "Unexpected issuer: $iss")
        val aud = when (val value = payload["aud"]) {
            is JsonArray -> value.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
            is JsonPrimitive -> listOfNotNull(value.contentOrNull)
            else -> emptyList()
        }
        if (clientId !in aud) throw OAuthError("invalid_id_token", "Token is not issued to this client")
        val exp = payload.number("exp") ?: throw OAuthError("invalid_id_token", "Token has no exp")
        if (exp <= nowEpochSeconds) throw OAuthError("invalid_id_token", "Token expired")
        val tokenNonce = payload.string("nonce")
        if (nonce != null && tokenNonce != nonce) throw OAuthError("invalid_id_token", "Nonce mismatch")

        return IdTokenClaims(
            sub = payload.string("sub") ?: throw OAuthError("invalid_id_token", "Token has no sub"),
            iss = iss,
            aud = aud,
            exp = exp,
            iat = payload.number("iat") ?: 0.0,
            authTime = payload.number("auth_time"),
            nonce = tokenNonce,
            email = payload.string("email"),
            emailVerified = (payload["email_verified"] as? JsonPrimitive)?.booleanOrNull,
            name = payload.string("name"),
            raw = payload.toMap<String, JsonElement>(),
        )
    }

    private fun JsonObject.number(name: String): Double? = (this[name] as? JsonPrimitive)?.doubleOrNull
}
