/*
 * Immutable screen state for creating or editing one category, with the save and delete outcomes
 * kept as flags.
 */
package dev.belvovik.eunomia.ui.categories

import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.CategoryColor

data class CategoryEditUiState(
    val isLoading: Boolean = true,
    val originalCategory: Category? = null,
    val name: String = "",
    val nameError: Boolean = false,
    val color: CategoryColor = CategoryColor.entries.first(),
    val isSaved: Boolean = false,
    val isDeleted: Boolean = false,
) {
    /**
     * Editing versus creating depends only on whether a category was loaded.
     */
    val isEditing: Boolean get() = originalCategory != null
}
