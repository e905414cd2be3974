/*
 * Percent-encodes strings as UTF-8, writing spaces as %20 rather than plus.
 */
package dev.candelaria.sdk.core

import java.net.URLEncoder

internal object UrlEncoding {
    fun encode(value: String): String =
        URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
