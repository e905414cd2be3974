/*
 * Saved-location storage contract: a live list of locations, lookup by id, insert-or-replace keyed
 * by id, and removal by id.
 */
package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.domain.model.SavedLocation
import kotlinx.coroutines.flow.Flow

interface LocationRepository {
    fun observeLocations(): Flow<List<SavedLocation>>
    suspend fun getLocation(locationId: String): SavedLocation?
    suspend fun upsert(location: SavedLocation)
    suspend fun delete(locationId: String)
}
