package dev.candelaria.sdk.core

import java.util.Base64

/** URL-safe base64 without padding (RFC 7515 §2). */
public object Base64Url {
    public fun encode(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /** Accepts input with or without padding. */
    public fun decode(value: String): ByteArray = Base64.getUrlDecoder().decode(value)
}
