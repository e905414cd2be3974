package dev.belvovik.eunomia.data.remote

import kotlinx.serialization.Serializable

/** Payload of a sync request. */
@Serializable
data class SyncRequestDto(
    val since: String? = null,
    val pageCursor: String? = null,
    val tasks: List<SyncTaskPushDto> = emptyList(),
    val categories: List<SyncCategoryPushDto> = emptyList(),
    val locations: List<SyncLocationPushDto> = emptyList(),
)
