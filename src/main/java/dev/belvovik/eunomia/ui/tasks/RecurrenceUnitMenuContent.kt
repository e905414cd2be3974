/*
 * Builds the item list for a recurrence unit picker, invoked inside a dropdown's column scope.
 * Each click hands the chosen unit to the caller and then collapses the menu through the shared
 * expanded flag.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import dev.belvovik.eunomia.domain.recurrence.RecurrenceUnit

// Dropdown entries for every recurrence unit; picking one reports it and closes the menu.
internal class RecurrenceUnitMenuContent(
  private val onUnitChange: (RecurrenceUnit) -> Unit,
  private val expanded: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
    // Items appear in the enum's declaration order.
    RecurrenceUnit.entries.forEach { unit ->
      DropdownMenuItem(
        text = {
          Text(text = unit.name)
        },
        onClick = remember(onUnitChange, unit) {
          {
            onUnitChange(unit)
            // This runs after the callback, so the caller sees the choice before the menu closes.
            expanded.value = false
          }
        },
      )
    }
  }
}
