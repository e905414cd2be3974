package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.data.local.LocationDao
import dev.belvovik.eunomia.data.local.toDomain
import dev.belvovik.eunomia.data.local.toEntity
import dev.belvovik.eunomia.domain.model.SavedLocation
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Room-backed [LocationRepository]. Writes mark rows dirty. */
class RoomLocationRepository(
    private val locationDao: LocationDao,
) : LocationRepository {

    /**
     * Each list the DAO emits is converted row by row to domain objects.
     */
    override fun observeLocations(): Flow<List<SavedLocation>> =
        locationDao.observeLocations().map { rows -> rows.map { it.toDomain() } }

    override suspend fun getLocation(locationId: String): SavedLocation? =
        locationDao.getById(locationId)?.toDomain()

    /**
     * Repeated edits keep the first base: a clean row at version 5 edited twice gets baseVersion 5
     * both times, because the second edit already sees dirty = true.
     */
    override suspend fun upsert(location: SavedLocation) {
        val existing = locationDao.getById(location.id)
        // Base version taken before overwriting the row: the existing baseVersion if the row is
        // already dirty, its version if it is clean, 0 for a new row.
        val preEditBase = existing?.let { if (it.dirty) it.baseVersion else it.version } ?: 0
        // Local writes never advance updatedAt; a new row starts at Instant.EPOCH.
        val row = location.toEntity().copy(
            // Keep the stored version: 0 for a local create, the existing row's value for an edit.
            version = existing?.version ?: 0,
            updatedAt = existing?.updatedAt ?: Instant.EPOCH,
            // Mark as locally edited.
            dirty = true,
            baseVersion = preEditBase,
        )
        locationDao.upsert(row)
    }

    override suspend fun delete(locationId: String) {
        // Deleting an id with no stored row writes nothing.
        val existing = locationDao.getById(locationId) ?: return
        // Base version: the existing baseVersion if the row is dirty, else its version.
        val preEditBase = if (existing.dirty) existing.baseVersion else existing.version
        // Soft delete: the row is marked deleted with the current time and the resolved base version.
        locationDao.markDeleted(locationId, Instant.now(), preEditBase)
    }
}
