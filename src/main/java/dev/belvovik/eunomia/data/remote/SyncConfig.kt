/*
 * Holds one compile-time constant, the base URL for sync requests.
 */
package dev.belvovik.eunomia.data.remote

object SyncConfig {
    const val BASE_URL = "https://api.sync-service.example/api/v1"
}
