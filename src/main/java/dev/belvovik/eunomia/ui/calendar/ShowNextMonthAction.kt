/*
 * A callback object that calls showNextMonth on the view model it holds.
 */
package dev.belvovik.eunomia.ui.calendar

internal class ShowNextMonthAction(
    private val viewModel: CalendarViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.showNextMonth()
    }
}
