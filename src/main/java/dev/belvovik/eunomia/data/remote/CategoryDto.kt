package dev.belvovik.eunomia.data.remote

import java.time.Instant
import kotlinx.serialization.Serializable

/** Wire model for a category; [color] is the colour's API token. */
@Serializable
data class CategoryDto(
    val id: String,
    val name: String,
    val color: String,
    val version: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val updatedAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val deletedAt: Instant? = null,
)
