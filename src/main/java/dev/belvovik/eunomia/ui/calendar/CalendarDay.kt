/*
 * Carries one displayed date's flags and tasks for the calendar screen.
 */
package dev.belvovik.eunomia.ui.calendar

import dev.belvovik.eunomia.domain.model.Task
import java.time.LocalDate

data class CalendarDay(
    val date: LocalDate,
    val inCurrentMonth: Boolean,
    val isToday: Boolean,
    val tasks: List<Task>,
)
