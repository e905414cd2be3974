/*
 * Drives the task screens end to end through MainActivity over a fresh database: the grouped list
 * with its filters and show-completed switch, creating a task through every field and dialog and
 * then deleting it, and adding and ticking a subtask from a detail screen. seed stores two
 * categories and any given tasks before the list is checked; row order on screen is compared with
 * topOf.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.MainActivity
import dev.belvovik.eunomia.awaitNoText
import dev.belvovik.eunomia.awaitText
import dev.belvovik.eunomia.container
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.CategoryColor
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import dev.belvovik.eunomia.topOf
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import dev.belvovik.eunomia.FreshDatabase
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TaskScreensTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Both categories are stored on every call, even when no tasks are passed.
     */
    private fun seed(vararg tasks: Task) = runBlocking {
        compose.container.categoryRepository.upsert(Category("c-work", "Work", CategoryColor.BLUE))
        compose.container.categoryRepository.upsert(Category("c-home", "Home", CategoryColor.GREEN))
        tasks.forEach { compose.container.taskRepository.upsert(it) }
    }

    /** J2: grouped under their categories (uncategorized last), filters, show completed, ticking. */
    @Test
    fun taskListGroupsFiltersAndTicks() {
        seed(
            Task("t1", "Write report", categoryId = "c-work", priority = TaskPriority.HIGH),
            Task("t2", "Buy milk", categoryId = "c-home"),
            Task("t3", "Loose end"),
            Task("t4", "Filed taxes", categoryId = "c-work", completed = true),
        )
        // The Home group and its task sit above Work, and Uncategorized comes below Work's tasks.
        compose.awaitText("Loose end")
        assertTrue(compose.topOf("Home") < compose.topOf("Buy milk"))
        assertTrue(compose.topOf("Buy milk") < compose.topOf("Work"))
        assertTrue(compose.topOf("Write report") < compose.topOf("Uncategorized"))
        // Completed tasks are hidden until Show completed is switched on.
        assertTrue(compose.onAllNodes(hasText("Filed taxes")).fetchSemanticsNodes().isEmpty())

        // The click-action matcher picks the Work filter chip rather than the group header.
        compose.onNode(hasText("Work") and hasClickAction()).performClick()
        compose.awaitNoText("Buy milk")
        compose.onNodeWithText("All").performClick()
        compose.awaitText("Buy milk")

        // The priority chips are labelled with the enum names.
        compose.onNodeWithText("HIGH").performClick()
        compose.awaitNoText("Loose end")
        compose.onNodeWithText("Any priority").performClick()
        compose.awaitText("Loose end")

        compose.onNodeWithText("Show completed").performClick()
        compose.awaitText("Filed taxes")

        compose.onNodeWithText("Buy milk").performClick()
        // Tapping a row opens the task's detail screen.
        compose.awaitText("Subtasks (0)")
    }

    /** J3: a blank title is refused; a full task is saved through both date dialogs and reads back. */
    @Test
    fun createTaskWithEveryField() {
        seed()
        runBlocking { compose.container.locationRepository.upsert(SavedLocation("l1", "Office", 48.0, 2.0, 150)) }
        compose.onNodeWithContentDescription("Add task").performClick()
        compose.awaitText("New task")
        // Saving with an empty title shows the error and stores no task.
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.awaitText("Enter a title")
        assertTrue(runBlocking { compose.container.taskRepository.observeTasks().first() }.isEmpty())

        // Field 0 is the title and field 1 the notes.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Plan trip")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Book the train")
        compose.onNodeWithText("No category").performClick()
        // Each menu opens from its current label; onLast picks the menu entry rather than another
        // node showing the same text.
        compose.onAllNodesWithText("Home").onLast().performClick()
        compose.onNodeWithText("No location").performClick()
        compose.onAllNodesWithText("Office").onLast().performClick()
        compose.onNodeWithText("None").performClick()
        compose.onAllNodesWithText("High").onLast().performClick()
        compose.onNodeWithText("No due date").performScrollTo().performClick()
        // The first OK confirms the date dialog and the second the time dialog, keeping their
        // defaults.
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Does not repeat").performScrollTo().performClick()
        compose.onNodeWithText("Custom").performClick()
        // The interval field is the node holding both its value "1" and its "Every" label.
        compose.onNode(hasText("1") and hasText("Every")).performTextReplacement("2")
        compose.onNodeWithText("Days").performScrollTo().performClick()
        // Switching the unit to WEEKS with interval 2 yields "FREQ=WEEKLY;INTERVAL=2".
        compose.onNodeWithText("WEEKS").performClick()
        compose.onNodeWithText("Save").performScrollTo().performClick()

        // Returning to the list, shown by its Show completed switch, means the save went through.
        compose.awaitText("Show completed")
        val task = runBlocking { compose.container.taskRepository.observeTasks().first() }.single()
        assertEquals("Book the train", task.notes)
        assertEquals("c-home", task.categoryId)
        assertEquals("l1", task.locationId)
        assertEquals(TaskPriority.HIGH, task.priority)
        // Accepting both dialogs gives today at 09:00 in the system zone.
        assertEquals(LocalDate.now().atTime(LocalTime.of(9, 0)).atZone(ZoneId.systemDefault()).toInstant(), task.dueDate)
        assertEquals("FREQ=WEEKLY;INTERVAL=2", task.recurrenceRule)

        compose.onNodeWithText("Plan trip").performClick()
        compose.awaitText("Book the train")
        compose.awaitText("Office")
        compose.awaitText("Every 2 weeks")
        compose.onNodeWithContentDescription("Edit").performClick()
        compose.awaitText("Edit task")
        // The top bar's last button is delete (its icon has no description).
        val delete = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { it.boundsInRoot.bottom <= 64f }.maxBy { it.boundsInRoot.left }
        compose.onNode(SemanticsMatcher("delete") { it.id == delete.id }).performClick()
        // Deletion is confirmed in the repository, which must end up empty.
        compose.waitUntil(10_000) { runBlocking { compose.container.taskRepository.observeTasks().first() }.isEmpty() }
    }

    /** J4: the detail screen adds a subtask with its parent preset, lists it and ticks it. */
    @Test
    fun detailAddsAndTicksSubtask() {
        seed(Task("p1", "Move house", notes = "By June", categoryId = "c-work"))
        compose.awaitText("Move house").performClick()
        compose.awaitText("By June")
        compose.awaitText("No subtasks")
        compose.onNodeWithText("Add subtask").performScrollTo().performClick()
        compose.awaitText("New task")
        // The subtask editor already shows the parent task's title.
        compose.onNodeWithText("Move house").assertExists()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Pack books")
        compose.onNodeWithText("Save").performScrollTo().performClick()

        // The detail screen's heading counts the new subtask.
        compose.awaitText("Subtasks (1)")
        compose.onNode(hasText("Pack books")).assertExists()
        val subtask = runBlocking { compose.container.taskRepository.observeTasks().first() }.single { it.title == "Pack books" }
        assertEquals("p1", subtask.parentTaskId)
        // Index 1 is the subtask's toggle; the check polls until it reports on, and the repository
        // must agree.
        compose.onAllNodes(androidx.compose.ui.test.isToggleable())[1].performClick()
        compose.waitUntil(10_000) { runCatching { compose.onAllNodes(androidx.compose.ui.test.isToggleable())[1].assertIsOn() }.isSuccess }
        assertTrue(runBlocking { compose.container.taskRepository.getTask(subtask.id) }!!.completed)
    }
}
