/*
 * Holds one snapshot of the calendar screen's state: the month's days, the selected date and its
 * tasks, the categories and two display flags.
 */
package dev.belvovik.eunomia.ui.calendar

import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.Task
import java.time.LocalDate
import java.time.YearMonth

/**
 * By default the state shows the current month with today selected, all lists are empty and
 * isLoading is true.
 */
data class CalendarUiState(
    val month: YearMonth = YearMonth.now(),
    val days: List<CalendarDay> = emptyList(),
    val selectedDate: LocalDate = LocalDate.now(),
    val selectedDateTasks: List<Task> = emptyList(),
    val categories: List<Category> = emptyList(),
    val showCompleted: Boolean = false,
    val isLoading: Boolean = true,
)
