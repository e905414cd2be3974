/*
 * Exposes the repository's categories as list state, sorted by lowercased name, so "apps" comes
 * before "Work". SharingStarted.Eagerly starts collecting when the view model is built. The
 * initial CategoryListUiState() stands until the first emission, which sets isLoading to false.
 */
package dev.belvovik.eunomia.ui.categories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.belvovik.eunomia.data.repository.CategoryRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The categories by name. */
class CategoryListViewModel(categoryRepository: CategoryRepository) : ViewModel() {
    val uiState: StateFlow<CategoryListUiState> = categoryRepository.observeCategories()
        .map { categories -> CategoryListUiState(categories.sortedBy { it.name.lowercase() }, isLoading = false) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, CategoryListUiState())
}
