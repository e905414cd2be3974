/*
 * Renders one agenda row: it takes the task at a lazy-list index, looks up its category, and binds
 * the click and completion callbacks to that task.
 */
package dev.belvovik.eunomia.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.Task

internal class AgendaItemContent(
    private val items: List<Task>,
    private val darkTheme: Boolean,
    private val categoriesById: Map<String, Category>,
    private val onTaskClick: (Task) -> Unit,
    private val onToggleCompleted: (Task) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // This throws if the index is outside items, so the list's item count must come from this
        // same list.
        val task = items[index]
        AgendaTaskRow(
            task = task,
            category = task.categoryId?.let { categoriesById[it] },
            darkTheme = darkTheme,
            onClick = { onTaskClick(task) },
            onToggleCompleted = { onToggleCompleted(task) },
        )
    }
}
