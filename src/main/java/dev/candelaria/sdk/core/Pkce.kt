package dev.candelaria.sdk.core

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * PKCE (Proof Key for Code Exchange) helpers per RFC 7636.
 */
public object Pkce {

    /**
     * One shared SecureRandom serves every call and is safe across threads.
     */
    private val random = SecureRandom()

    /**
     * 32 bytes give 256 random bits; 24 bytes give 192.
     */
    private fun randomBase64Url(byteCount: Int = 32): String {
        val bytes = ByteArray(byteCount)
        random.nextBytes(bytes)
        return Base64Url.encode(bytes)
    }

    /** Generate a PKCE code verifier (random, base64url-encoded). */
    public fun generateCodeVerifier(): String = randomBase64Url(32)

    /** Compute the S256 PKCE code challenge from a code verifier. */
    public fun generateCodeChallenge(codeVerifier: String): String {
        // The challenge is the base64url SHA-256 of the verifier text, so the same verifier always
        // yields the same challenge.
        val digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.UTF_8))
        return Base64Url.encode(digest)
    }

    /** Generate an opaque anti-CSRF state value for the authorization flow. */
    public fun generateState(): String = randomBase64Url(24)

    /** Generate an OIDC nonce (replay protection for the ID token). */
    public fun generateNonce(): String = randomBase64Url(24)
}
