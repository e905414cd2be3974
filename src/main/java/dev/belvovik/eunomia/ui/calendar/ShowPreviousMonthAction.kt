/*
 * A callback object that calls showPreviousMonth on the view model it holds.
 */
package dev.belvovik.eunomia.ui.calendar

internal class ShowPreviousMonthAction(
    private val viewModel: CalendarViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.showPreviousMonth()
    }
}
