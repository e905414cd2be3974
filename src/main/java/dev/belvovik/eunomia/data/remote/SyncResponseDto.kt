/*
 * Holds one decoded sync reply: token, paging fields, and task, category and location results.
 */
package dev.belvovik.eunomia.data.remote

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from input, but hasMore, tasks and categories must be
 * present.
 */
@Serializable
data class SyncResponseDto(
    val syncToken: String? = null,
    val hasMore: Boolean,
    val nextPageCursor: String? = null,
    val tasks: SyncTasksResultDto,
    val categories: SyncCategoriesResultDto,
    val locations: SyncLocationsResultDto = SyncLocationsResultDto(),
)
