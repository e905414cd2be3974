package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.data.local.CategoryDao
import dev.belvovik.eunomia.data.local.toDomain
import dev.belvovik.eunomia.data.local.toEntity
import dev.belvovik.eunomia.domain.model.Category
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Room-backed [CategoryRepository]. Writes mark rows dirty. */
class RoomCategoryRepository(
    private val categoryDao: CategoryDao,
) : CategoryRepository {

    /**
     * Each list the DAO emits is converted row by row to domain objects.
     */
    override fun observeCategories(): Flow<List<Category>> =
        categoryDao.observeCategories().map { rows -> rows.map { it.toDomain() } }

    override suspend fun getCategory(categoryId: String): Category? =
        categoryDao.getById(categoryId)?.toDomain()

    /**
     * Repeated edits keep the first base: a clean row at version 5 edited twice gets baseVersion 5
     * both times, because the second edit already sees dirty = true.
     */
    override suspend fun upsert(category: Category) {
        val existing = categoryDao.getById(category.id)
        // Base version taken before overwriting the row: the existing baseVersion if the row is
        // already dirty, its version if it is clean, 0 for a new row.
        val preEditBase = existing?.let { if (it.dirty) it.baseVersion else it.version } ?: 0
        // Local writes never advance updatedAt; a new row starts at Instant.EPOCH.
        val row = category.toEntity().copy(
            // Keep the stored version: 0 for a local create, the existing row's value for an edit.
            version = existing?.version ?: 0,
            updatedAt = existing?.updatedAt ?: Instant.EPOCH,
            // Mark as locally edited.
            dirty = true,
            baseVersion = preEditBase,
        )
        categoryDao.upsert(row)
    }

    override suspend fun delete(categoryId: String) {
        // Deleting an id with no stored row writes nothing.
        val existing = categoryDao.getById(categoryId) ?: return
        // Base version: the existing baseVersion if the row is dirty, else its version.
        val preEditBase = if (existing.dirty) existing.baseVersion else existing.version
        // Soft delete: the row is marked deleted with the current time and the resolved base version.
        categoryDao.markDeleted(categoryId, Instant.now(), preEditBase)
    }
}
