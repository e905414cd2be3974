/*
 * Holds a JWT header's alg and an optional kid.
 */
package dev.candelaria.sdk.core

internal data class JwtHeader(val alg: String, val kid: String?)
