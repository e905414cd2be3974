/*
 * Sync result carrying acknowledgement entries and changed locations; both lists default empty.
 */
package dev.belvovik.eunomia.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SyncLocationsResultDto(
    val accepted: List<SyncAckDto> = emptyList(),
    val changed: List<LocationDto> = emptyList(),
)
