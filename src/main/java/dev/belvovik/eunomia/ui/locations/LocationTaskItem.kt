/*
 * Shows one task row of a location section. The task is picked by index from the list this item
 * was built with.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.belvovik.eunomia.domain.model.Task

internal class LocationTaskItem(
    private val items: List<Task>,
    private val viewModel: LocationsViewModel,
    private val onTaskClick: (Task) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must fall within items, or the lookup throws; both row callbacks then capture
        // this task.
        val task = items[index]

        LocationTaskRow(
            task = task,
            onToggleCompleted = { viewModel.toggleCompleted(task) },
            onTaskClick = { onTaskClick(task) }
        )
    }
}
