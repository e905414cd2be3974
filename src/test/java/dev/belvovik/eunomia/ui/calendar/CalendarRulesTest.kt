/*
 * Tests CalendarViewModel.buildUiState, which turns a task list, a month, a selected day and the
 * show-completed flag into a grid of days that each hold their tasks. The view model gets empty
 * in-memory repositories and a fixed UTC clock, so only the tasks passed to build appear and today
 * is always the 15th. It is created lazily, on first use inside a test, after the main dispatcher
 * rule has taken effect.
 */
package dev.belvovik.eunomia.ui.calendar

import dev.belvovik.eunomia.MainDispatcherRule
import dev.belvovik.eunomia.data.repository.InMemoryCategoryRepository
import dev.belvovik.eunomia.data.repository.InMemoryTaskRepository
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import java.time.Clock
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.ext.junit.runners.AndroidJUnit4

// Under Robolectric like the rest: android-all must never load outside its sandbox.
@RunWith(AndroidJUnit4::class)
class CalendarRulesTest {
    @get:Rule
    val main = MainDispatcherRule()

    // 2026-04-01 is a Wednesday.
    private val clock = Clock.fixed(Instant.parse("2026-04-15T10:00:00Z"), ZoneOffset.UTC)
    private val vm by lazy { CalendarViewModel(InMemoryTaskRepository(), InMemoryCategoryRepository(), clock) }
    private val april = YearMonth.of(2026, 4)

    /**
     * Passes no categories, and the selected day defaults to today.
     */
    private fun build(vararg tasks: Task, selected: LocalDate = LocalDate.of(2026, 4, 15), showCompleted: Boolean = false) =
        vm.buildUiState(tasks.toList(), emptyList(), april, selected, showCompleted)

    private fun CalendarUiState.titlesOn(day: Int) = days.single { it.date == LocalDate.of(2026, 4, day) }.tasks.map { it.title }

    @Test
    fun gridCoversWholeMondayToSundayWeeks() {
        // The 1st is a Wednesday, so the grid starts on the Monday two days earlier, the 30th of
        // the previous month, and runs to Sunday the 3rd of the next month: five full weeks, 35
        // days.
        val state = build()
        assertEquals(LocalDate.of(2026, 3, 30), state.days.first().date)
        assertEquals(LocalDate.of(2026, 5, 3), state.days.last().date)
        assertEquals(35, state.days.size)
        assertEquals(DayOfWeek.MONDAY, state.days.first().date.dayOfWeek)
        // days[2] is the 1st, the first day inside the month.
        assertTrue(!state.days.first().inCurrentMonth && state.days[2].inCurrentMonth)
        assertEquals(listOf(LocalDate.of(2026, 4, 15)), state.days.filter { it.isToday }.map { it.date })
    }

    @Test
    fun rangeIsHalfOpenAndRecurringTasksRepeatOnEachOccurrence() {
        val state = build(
            Task("a", "at grid start", dueDate = Instant.parse("2026-03-30T00:00:00Z")),
            Task("b", "after grid end", dueDate = Instant.parse("2026-05-04T00:00:00Z")),
            Task("c", "weekly", dueDate = Instant.parse("2026-04-01T08:00:00Z"), recurrenceRule = "FREQ=WEEKLY"),
            Task("d", "undated"),
        )
        // The range is half-open: a task exactly at the first grid day's midnight is included, and
        // one at midnight after the last grid day is not.
        assertEquals(listOf("at grid start"), state.days.first().tasks.map { it.title })
        assertTrue(state.days.none { day -> day.tasks.any { it.title in setOf("after grid end", "undated") } })
        // The weekly series lands on each of its occurrences inside the grid: the 1st, 8th, 15th,
        // 22nd and 29th.
        assertEquals(
            listOf(1, 8, 15, 22, 29).map { LocalDate.of(2026, 4, it) },
            state.days.filter { day -> day.tasks.any { it.title == "weekly" } }.map { it.date },
        )
        // The selected day, the 15th, is one of the weekly task's occurrences.
        assertEquals(listOf("weekly"), state.selectedDateTasks.map { it.title })
    }

    @Test
    fun onlyTopLevelTasksAndADaySortsOpenFirstThenPriorityThenTitle() {
        val noon = Instant.parse("2026-04-15T12:00:00Z")
        val state = build(
            Task("p", "parent", dueDate = noon),
            Task("s", "subtask", dueDate = noon, parentTaskId = "p"),
            Task("o", "orphan", dueDate = noon, parentTaskId = "missing"),
            Task("h", "urgent", dueDate = noon, priority = TaskPriority.HIGH),
            Task("x", "finished", dueDate = noon, completed = true, priority = TaskPriority.HIGH),
            showCompleted = true,
        )
        // A subtask whose parent exists is hidden, while one whose parent is missing shows as top
        // level. Open tasks come before completed ones, then high priority first, then titles
        // alphabetically, which puts orphan ahead of parent.
        assertEquals(listOf("urgent", "orphan", "parent", "finished"), state.titlesOn(15))
        // Rebuilding from selectedDateTasks with showCompleted false drops the finished task and
        // keeps the same order.
        assertEquals(listOf("urgent", "orphan", "parent"), build(*state.selectedDateTasks.toTypedArray()).titlesOn(15))
    }
}
