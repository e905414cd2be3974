/*
 * Holds saved locations in memory as a map keyed by id inside a state flow, so each change reaches
 * observers as a fresh snapshot. Entries with deletedAt set are hidden from the observed list, yet
 * getLocation still finds them by id.
 */
package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.domain.model.SavedLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class InMemoryLocationRepository : LocationRepository {
    /**
     * Replaced wholesale on every write; StateFlow emits nothing when the new map equals the old
     * one.
     */
    private val locations = MutableStateFlow<Map<String, SavedLocation>>(emptyMap())

    override fun observeLocations(): Flow<List<SavedLocation>> {
        return locations.asStateFlow().map { snapshot ->
            snapshot.values.filter { it.deletedAt == null }
        }
    }

    override suspend fun getLocation(locationId: String): SavedLocation? {
        return locations.value[locationId]
    }

    override suspend fun upsert(location: SavedLocation) {
        locations.update { current ->
            current + (location.id to location)
        }
    }

    override suspend fun delete(locationId: String) {
        // Deleting an id that is absent yields an equal map, so observers see no new emission.
        locations.update { current -> current - locationId }
    }
}
