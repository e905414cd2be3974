/*
 * Serializable payload for pushing one category, with a base version that defaults to zero.
 */
package dev.belvovik.eunomia.data.remote

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * deletedAt goes through InstantIso8601Serializer and is null unless set.
 */
@Serializable
data class SyncCategoryPushDto(
    val id: String,
    val baseVersion: Int = 0,
    val name: String,
    val color: String,
    @Serializable(with = InstantIso8601Serializer::class)
    val deletedAt: Instant? = null
)
