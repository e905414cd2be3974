package dev.belvovik.eunomia.domain.model

import java.time.Instant

/** A named, coloured group of tasks. [deletedAt] is non-null once deleted. */
data class Category(
    val id: String,
    val name: String,
    val color: CategoryColor,
    val version: Int = 1,
    val updatedAt: Instant = Instant.EPOCH,
    val deletedAt: Instant? = null,
)
