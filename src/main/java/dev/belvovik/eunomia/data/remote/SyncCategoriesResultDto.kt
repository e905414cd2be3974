/*
 * Serializable result that pairs a list of acknowledgements with a list of changed categories.
 */
package dev.belvovik.eunomia.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SyncCategoriesResultDto(
    val accepted: List<SyncAckDto>,
    val changed: List<CategoryDto>
)
