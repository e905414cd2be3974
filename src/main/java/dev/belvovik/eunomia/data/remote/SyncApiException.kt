/*
 * Exception that carries a numeric status and an optional, nullable error code alongside its
 * message.
 */
package dev.belvovik.eunomia.data.remote

class SyncApiException(
    val status: Int,
    val code: String?,
    message: String
) : Exception(message)
