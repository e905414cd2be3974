/*
 * Category storage contract: a live stream of categories, lookup by id, insert-or-replace keyed by
 * id, and removal by id.
 */
package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.domain.model.Category
import kotlinx.coroutines.flow.Flow

interface CategoryRepository {
    fun observeCategories(): Flow<List<Category>>
    suspend fun getCategory(categoryId: String): Category?
    suspend fun upsert(category: Category)
    suspend fun delete(categoryId: String)
}
