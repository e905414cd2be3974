/*
 * Data class holding a numeric status and the raw response body text.
 */
package dev.belvovik.eunomia.data.remote

data class SyncHttpResponse(
    val status: Int,
    val body: String
)
