/*
 * Drives the calendar screen end to end through MainActivity: tasks are written straight into the
 * container's task repository, then the test opens the Calendar tab and checks the month grid, a
 * tapped day's agenda, month paging, the show-completed switch, ticking a task and opening its
 * detail. FreshDatabase is rule order 0, so it wraps the activity rule and its setup runs before
 * MainActivity launches. Every date is built from the current month, so nothing depends on a fixed
 * calendar day.
 */
package dev.belvovik.eunomia.ui.calendar

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.MainActivity
import dev.belvovik.eunomia.awaitText
import dev.belvovik.eunomia.container
import dev.belvovik.eunomia.domain.model.Task
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import dev.belvovik.eunomia.FreshDatabase
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CalendarTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Noon of the given day in the current month and the system zone, well clear of either
     * midnight; days 3, 5 and 10 exist in every month.
     */
    private fun at(day: Int) = YearMonth.now().atDay(day).atTime(LocalTime.NOON).atZone(ZoneId.systemDefault()).toInstant()

    /**
     * The standalone month name followed by the four-digit year in the default locale, matching
     * the grid's title for that month.
     */
    private fun monthTitle(month: YearMonth) = month.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault()))

    /** J5: tasks on their days, the agenda of a tapped day, paging, show completed, tick and open. */
    @Test
    fun monthGridAgendaAndActions() {
        // Seeds a one-off task on the 10th, a daily series from the 3rd and a completed task on
        // the 5th; runBlocking makes sure all three are stored before the first tap.
        runBlocking {
            compose.container.taskRepository.upsert(Task("t10", "Pay rent", dueDate = at(10)))
            compose.container.taskRepository.upsert(Task("d3", "Water plants", dueDate = at(3), recurrenceRule = "FREQ=DAILY"))
            compose.container.taskRepository.upsert(Task("c5", "Old errand", dueDate = at(5), completed = true))
        }
        compose.onNodeWithText("Calendar").performClick()
        compose.awaitText(monthTitle(YearMonth.now()))
        // The daily task stands on every day from the 3rd on, the one-off on the 10th only.
        compose.awaitText("Pay rent")
        // A day cell's merged semantics hold both its number and its task titles, so this finds
        // the 4th only if the daily series reaches it.
        compose.onNode(hasText("4") and hasText("Water plants") and hasClickAction()).assertExists()
        // This month's 2nd (the first "2" in the grid; next month's 2nd may show the series).
        val second = compose.onAllNodes(hasText("2") and hasClickAction()).fetchSemanticsNodes().first()
        // The series starts on the 3rd, so the 2nd must not carry it.
        assertTrue(second.config[SemanticsProperties.Text].none { it.text == "Water plants" })

        compose.onNode(hasText("10") and hasClickAction()).performClick()
        // The agenda header shows weekday, day number and month name for the tapped day.
        compose.awaitText(LocalDate.now().withDayOfMonth(10).format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.getDefault())))
        // Both the grid cell and the agenda row show "Pay rent"; excluding nodes that contain "10"
        // and toggles leaves the clickable agenda row.
        compose.onNode(hasText("Pay rent") and isToggleable().not() and hasClickAction() and hasText("10").not()).assertExists()

        compose.onNodeWithContentDescription("Next month").performClick()
        compose.awaitText(monthTitle(YearMonth.now().plusMonths(1)))
        compose.onNodeWithContentDescription("Previous month").performClick()
        // One step forward then two back lands one month before the current one.
        compose.onNodeWithContentDescription("Previous month").performClick()
        compose.awaitText(monthTitle(YearMonth.now().minusMonths(1)))
        // Today jumps back to the current month.
        compose.onNodeWithText("Today").performClick()
        compose.awaitText(monthTitle(YearMonth.now()))

        compose.onNode(hasText("5") and hasClickAction()).performClick()
        compose.awaitText("Water plants")
        // The completed task on the 5th stays hidden until Show completed is switched on.
        compose.onNodeWithText("Show completed").performClick()
        compose.awaitText("Old errand")

        compose.onNode(hasText("10") and hasClickAction()).performClick()
        // Waits for the agenda of the 10th to settle at exactly two toggleable nodes before
        // clicking the first.
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(isToggleable())[0].performClick()
        // Polls the repository rather than the UI, which proves the first toggle ticked t10.
        compose.waitUntil(10_000) { runBlocking { compose.container.taskRepository.getTask("t10") }!!.completed }
        // The same agenda row still matches after ticking; tapping it opens the task's detail
        // screen, recognised by its subtask heading.
        compose.onNode(hasText("Pay rent") and isToggleable().not() and hasClickAction() and hasText("10").not()).performClick()
        compose.awaitText("Subtasks (0)")
        assertTrue(compose.onAllNodes(hasText("Pay rent")).fetchSemanticsNodes().isNotEmpty())
    }
}
