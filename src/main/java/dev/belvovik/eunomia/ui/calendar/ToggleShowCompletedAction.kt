/*
 * Reads showCompleted from the state at call time and passes its negation to setShowCompleted.
 */
package dev.belvovik.eunomia.ui.calendar

import androidx.compose.runtime.State

internal class ToggleShowCompletedAction(
    private val viewModel: CalendarViewModel,
    private val state: State<CalendarUiState>,
) : () -> Unit {
    override fun invoke() {
        viewModel.setShowCompleted(!state.value.showCompleted)
    }
}
