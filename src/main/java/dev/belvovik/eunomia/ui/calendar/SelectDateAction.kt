/*
 * A reusable callback object that forwards a picked date to the view model's selectDate.
 */
package dev.belvovik.eunomia.ui.calendar

import java.time.LocalDate

internal class SelectDateAction(
    private val viewModel: CalendarViewModel,
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) {
        viewModel.selectDate(date)
    }
}
