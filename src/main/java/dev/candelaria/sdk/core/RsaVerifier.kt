/*
 * Verifies an RS256 signature by rebuilding an RSA public key from a JWK's base64url modulus and
 * exponent and checking the signing input with SHA256withRSA.
 */
package dev.candelaria.sdk.core

import java.math.BigInteger
import java.security.KeyFactory
import java.security.Signature
import java.security.SignatureException
import java.security.spec.RSAPublicKeySpec

/**
 * RS256 verification: modulus/exponent from the JWK, SHA-256 digest, PKCS#1 v1.5 signature.
 */
internal object RsaVerifier {

    fun verify(signingInput: ByteArray, signature: ByteArray, jwk: JsonWebKey): Boolean {
        // Key problems such as a wrong key type or a missing n or e throw OAuthError, while a bad
        // signature only returns false.
        if (jwk.kty != "RSA") {
            throw OAuthError("invalid_id_token", "Unsupported key type: ${jwk.kty}")
        }
        val modulus = jwk.n ?: throw OAuthError("invalid_id_token", "JWK is missing RSA modulus")
        val exponent = jwk.e ?: throw OAuthError("invalid_id_token", "JWK is missing RSA exponent")

        // BigInteger(1, ...) reads the decoded bytes as unsigned, so a leading byte of 0x80 or
        // more is not taken as negative.
        val key = KeyFactory.getInstance("RSA").generatePublic(
            RSAPublicKeySpec(BigInteger(1, Base64Url.decode(modulus)), BigInteger(1, Base64Url.decode(exponent))),
        )

        val verifier = Signature.getInstance("SHA256withRSA")
        verifier.initVerify(key)
        verifier.update(signingInput)
        return try {
            verifier.verify(signature)
        } catch (_: SignatureException) {
            // A malformed signature is a verification failure, not a SDK error.
            false
        }
    }
}
