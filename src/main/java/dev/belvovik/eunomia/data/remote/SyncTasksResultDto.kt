/*
 * Serializable task sync result pairing accepted SyncAckDto entries with changed TaskDto entries.
 */
package dev.belvovik.eunomia.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SyncTasksResultDto(val accepted: List<SyncAckDto>, val changed: List<TaskDto>)
