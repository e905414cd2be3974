/*
 * Stand-in for the Candelaria sign-in provider (an OIDC server that can't be had here), on
 * loopback at https://auth.eunomia.example: discovery, JWKS of an RSA key made at start, an
 * authorize endpoint that signs in one test user, a token endpoint that checks PKCE and issues
 * RS256 ID tokens and refresh tokens, and revocation.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsServer
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StubSignInProvider(
    val issuer: String = "https://auth.eunomia.example",
    private val address: String = "127.0.0.3",
) {
    val user = "user-1"
    /** Lifetime of the access tokens issued from now on. */
    @Volatile var accessTokenSeconds: Long = 3600
    /** A nonce to put in ID tokens instead of the one the login asked for. */
    @Volatile var nonceOverride: String? = null
    /** Whether a refresh answers with a new access token alone, without ID or refresh token. */
    @Volatile var refreshGivesAccessTokenOnly = false
    val revokedRefreshTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private data class Grant(val clientId: String, val redirectUri: String, val challenge: String, val nonce: String?)
    private class Access(val user: String, val expiresAtMillis: Long, val refreshToken: String)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, String>() // refresh token -> client id
    private val accessTokens = ConcurrentHashMap<String, Access>()
    @Volatile private var keys = newKeys()
    @Volatile private var keyId = newKeyId()
    private val b64 = Base64.getUrlEncoder().withoutPadding()
    private var server: HttpsServer? = null

    private fun newKeys() = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    private fun newKeyId() = "stub-" + UUID.randomUUID().toString().take(8)

    /** Signs from now on with a new key under a new kid; the JWKS lists only the new one. */
    fun rotateKey() {
        keys = newKeys()
        keyId = newKeyId()
    }

    fun start() = apply { server = StubHttps.server(address, ::handle).also { it.start() } }

    fun stop() { server?.stop(0); server = null }

    /** The user an unexpired, unrevoked access token belongs to, or null. */
    fun userFor(accessToken: String?): String? {
        val access = accessTokens[accessToken ?: return null] ?: return null
        if (access.expiresAtMillis <= System.currentTimeMillis() || access.refreshToken in revokedRefreshTokens) return null
        return access.user
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/.well-known/openid-configuration" -> StubHttps.respond(exchange, 200, discovery().toString())
            path == "/jwks" -> StubHttps.respond(exchange, 200, """{"keys":[${jwk()}]}""")
            path == "/authorize" -> authorize(exchange, StubHttps.query(exchange.requestURI.rawQuery))
            path == "/token" && exchange.requestMethod == "POST" -> token(exchange, form(exchange))
            path == "/revoke" && exchange.requestMethod == "POST" -> {
                // Whatever token is sent is treated as a refresh token, so revoking an access
                // token has no effect on userFor; RFC 7009 asks servers to support revoking access
                // tokens too.
                form(exchange)["token"]?.let { revokedRefreshTokens += it; refreshTokens.remove(it) }
                StubHttps.respond(exchange, 200, "")
            }
            else -> StubHttps.respond(exchange, 404, """{"error":"not_found"}""")
        }
    }

    private fun form(exchange: HttpExchange) = StubHttps.query(exchange.requestBody.readBytes().decodeToString())

    /**
     * Lists only the issuer and endpoints; fields that OpenID Connect Discovery requires, such as
     * response_types_supported, subject_types_supported and id_token_signing_alg_values_supported,
     * are missing.
     */
    private fun discovery() = buildJsonObject {
        put("issuer", issuer)
        put("authorization_endpoint", "$issuer/authorize")
        put("token_endpoint", "$issuer/token")
        put("jwks_uri", "$issuer/jwks")
        put("revocation_endpoint", "$issuer/revoke")
    }

    private fun jwk(): JsonObject {
        val key = keys.public as RSAPublicKey
        fun unsigned(value: java.math.BigInteger) = value.toByteArray().let { if (it[0].toInt() == 0) it.copyOfRange(1, it.size) else it }
        return buildJsonObject {
            put("kty", "RSA"); put("kid", keyId); put("alg", "RS256"); put("use", "sig")
            put("n", b64.encodeToString(unsigned(key.modulus)))
            put("e", b64.encodeToString(unsigned(key.publicExponent)))
        }
    }

    /** Signs the test user in at once and redirects back with a code bound to the PKCE challenge. */
    private fun authorize(exchange: HttpExchange, params: Map<String, String>) {
        val redirectUri = params["redirect_uri"] ?: return StubHttps.respond(exchange, 400, """{"error":"invalid_request"}""")
        val state = params["state"].orEmpty()
        val challenge = params["code_challenge"]
        // Neither client_id nor redirect_uri is checked against any registration, and state is
        // appended as received, not URL-encoded; OAuth servers reject redirect URIs that were not
        // registered.
        val location = if (params["response_type"] != "code" || challenge == null || params["code_challenge_method"] != "S256") {
            "$redirectUri?error=invalid_request&state=$state"
        } else {
            val code = UUID.randomUUID().toString()
            codes[code] = Grant(params["client_id"].orEmpty(), redirectUri, challenge, params["nonce"])
            "$redirectUri?code=$code&state=$state"
        }
        exchange.responseHeaders.add("Location", location)
        StubHttps.respond(exchange, 302, "")
    }

    private fun token(exchange: HttpExchange, form: Map<String, String>) {
        val clientId = form["client_id"].orEmpty()
        when (form["grant_type"]) {
            "authorization_code" -> {
                // A code is removed on first use, as RFC 6749 requires, but it never expires here,
                // while that standard calls for codes that live only briefly.
                val grant = form["code"]?.let(codes::remove)
                val verifier = form["code_verifier"].orEmpty()
                val challenge = b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
                if (grant == null || grant.clientId != clientId || grant.redirectUri != form["redirect_uri"] || grant.challenge != challenge) {
                    return StubHttps.respond(exchange, 400, """{"error":"invalid_grant","error_description":"Code, client, redirect or verifier mismatch"}""")
                }
                val refresh = UUID.randomUUID().toString()
                refreshTokens[refresh] = clientId
                StubHttps.respond(exchange, 200, tokens(clientId, refresh, grant.nonce))
            }
            "refresh_token" -> {
                val refresh = form["refresh_token"].orEmpty()
                if (refreshTokens[refresh] != clientId) {
                    return StubHttps.respond(exchange, 400, """{"error":"invalid_grant","error_description":"Unknown or revoked refresh token"}""")
                }
                StubHttps.respond(exchange, 200, tokens(clientId, refresh, null, full = !refreshGivesAccessTokenOnly))
            }
            else -> StubHttps.respond(exchange, 400, """{"error":"unsupported_grant_type"}""")
        }
    }

    private fun tokens(clientId: String, refresh: String, nonce: String?, full: Boolean = true): String {
        val access = UUID.randomUUID().toString()
        accessTokens[access] = Access(user, System.currentTimeMillis() + accessTokenSeconds * 1000, refresh)
        return buildJsonObject {
            put("access_token", access)
            put("token_type", "Bearer")
            put("expires_in", accessTokenSeconds)
            if (full) put("refresh_token", refresh)
            put("scope", "openid profile email")
            if (full) put("id_token", idToken(clientId, nonceOverride ?: nonce))
        }.toString()
    }

    private fun idToken(clientId: String, nonce: String?): String {
        val now = System.currentTimeMillis() / 1000
        val header = buildJsonObject { put("alg", "RS256"); put("typ", "JWT"); put("kid", keyId) }
        val claims = buildJsonObject {
            put("iss", issuer); put("sub", user); put("aud", clientId)
            put("iat", now); put("exp", now + 3600); put("auth_time", now)
            nonce?.let { put("nonce", JsonPrimitive(it)) }
            put("email", "user1@eunomia.example"); put("email_verified", true); put("name", "Test User")
        }
        val input = b64.encodeToString(header.toString().toByteArray()) + "." + b64.encodeToString(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keys.private); update(input.toByteArray()) }.sign()
        return input + "." + b64.encodeToString(signature)
    }
}
