/*
 * Draws one FilterChip for the priority at a lazy list index. The chip is checked when that
 * priority equals selectedPriority. It shows a short label of up to two lines and an icon chosen
 * by priority and darkTheme, and a tap reports the chip's priority through onSelectPriority.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import dev.belvovik.eunomia.domain.model.TaskPriority

/** One filter chip per priority; the chip of the selected priority is checked. */
private class PriorityFilterRowItem(
    private val items: List<TaskPriority>,
    private val selectedPriority: TaskPriority?,
    private val onSelectPriority: (TaskPriority) -> Unit,
    private val darkTheme: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException for an index outside items.
        val priority = items[index]
        // A null selectedPriority leaves every chip unchecked.
        val selected = priority == selectedPriority
        // The click lambda captures this chip's priority, so tapping the already checked chip
        // sends that same priority again.
        FilterChip(
            selected = selected,
            onClick = { onSelectPriority(priority) },
            label = {
                Text(
                    text = priorityShortLabel(priority),
                    maxLines = 2,
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontWeight = FontWeight.Medium,
                        fontSize = 10.sp,
                        lineHeight = 8.sp,
                    ),
                )
            },
            leadingIcon = {
                EunomiaIcon(
                    resId = priorityIconRes(priority, darkTheme),
                    contentDescription = priorityDisplayName(priority),
                    size = EunomiaIconSize.Md,
                )
            },
        )
    }
}
