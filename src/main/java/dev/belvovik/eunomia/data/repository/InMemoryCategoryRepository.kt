/*
 * Keeps categories in memory in one state flow holding a map keyed by id, which each write
 * replaces atomically through update. Observers get every new snapshot with entries that have
 * deletedAt set filtered out, while getCategory still returns those entries.
 */
package dev.belvovik.eunomia.data.repository

import dev.belvovik.eunomia.domain.model.Category
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class InMemoryCategoryRepository : CategoryRepository {
    private val categories = MutableStateFlow<Map<String, Category>>(emptyMap())

    override fun observeCategories(): Flow<List<Category>> {
        return categories.asStateFlow().map { snapshot ->
            snapshot.values.filter { it.deletedAt == null }
        }
    }

    override suspend fun getCategory(categoryId: String): Category? {
        return categories.value[categoryId]
    }

    override suspend fun upsert(category: Category) {
        // Map plus keeps first-insertion order, so upserting an existing id replaces the value but
        // keeps its place in the observed list.
        categories.update { current ->
            current + (category.id to category)
        }
    }

    override suspend fun delete(categoryId: String) {
        categories.update { current -> current - categoryId }
    }
}
