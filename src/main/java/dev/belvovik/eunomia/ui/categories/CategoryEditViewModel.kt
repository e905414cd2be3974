/*
 * Drives the category edit screen. On creation it either loads the category for the given id or
 * picks an unused default colour for a new one, then clears the loading flag. Edits go into one
 * state flow that the UI observes. Save and delete set their completion flag only after the
 * repository call returns.
 */
package dev.belvovik.eunomia.ui.categories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.belvovik.eunomia.data.repository.CategoryRepository
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.CategoryColor
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CategoryEditViewModel(
    private val categoryRepository: CategoryRepository,
    private val categoryId: String?,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CategoryEditUiState())
    val uiState: StateFlow<CategoryEditUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            if (categoryId != null) {
                val category = categoryRepository.getCategory(categoryId)
                _uiState.update {
                    if (category != null) {
                        it.copy(
                            isLoading = false,
                            originalCategory = category,
                            name = category.name,
                            color = category.color,
                        )
                    } else {
                        // A missing category leaves originalCategory null, so the screen acts as
                        // creation and save reuses categoryId as the new id.
                        it.copy(isLoading = false)
                    }
                }
            } else {
                // Prefer the first colour not yet used by an existing category.
                val existing = categoryRepository.observeCategories().first()
                val usedColors = existing.map { it.color }.toSet()
                // For example, with three colours where the first two are taken, the third is
                // chosen; if every colour is used, the first is reused.
                val defaultColor = CategoryColor.entries.firstOrNull { it !in usedColors }
                    ?: CategoryColor.entries.first()
                _uiState.update { it.copy(isLoading = false, color = defaultColor) }
            }
        }
    }

    fun updateName(name: String) {
        // Typing clears any earlier empty-name error.
        _uiState.update { it.copy(name = name, nameError = false) }
    }

    fun selectColor(color: CategoryColor) {
        _uiState.update { it.copy(color = color) }
    }

    fun save() {
        // The state is read once here, so the launched save uses the name and colour as they were
        // at the time of the call.
        val state = _uiState.value
        val trimmedName = state.name.trim()
        if (trimmedName.isEmpty()) {
            _uiState.update { it.copy(nameError = true) }
            return
        }
        viewModelScope.launch {
            val base = state.originalCategory ?: Category(
                id = categoryId ?: UUID.randomUUID().toString(),
                name = trimmedName,
                color = state.color,
            )
            // Copying from the original keeps the other fields of an edited category and changes
            // only its name and colour.
            categoryRepository.upsert(base.copy(name = trimmedName, color = state.color))
            _uiState.update { it.copy(isSaved = true) }
        }
    }

    fun delete() {
        val category = _uiState.value.originalCategory ?: return
        // Nothing is deleted for a new category or for one without an id.
        val id = category.id ?: return
        viewModelScope.launch {
            categoryRepository.delete(id)
            _uiState.update { it.copy(isDeleted = true) }
        }
    }
}
