/*
 * Category list screen state, which starts out loading with no categories.
 */
package dev.belvovik.eunomia.ui.categories

import dev.belvovik.eunomia.domain.model.Category

data class CategoryListUiState(
    val categories: List<Category> = emptyList(),
    val isLoading: Boolean = true,
)
