/*
 * Checks the task view models directly over in-memory repositories, with no screen: how the list
 * groups and sorts rows, how its category and priority filters behave, which parents the editor
 * offers, how clearing a due date resets recurrence, and how recurrence presets map to rule
 * strings. uiState.value is read right after each call, with MainDispatcherRule in place.
 */
package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.MainDispatcherRule
import dev.belvovik.eunomia.data.repository.InMemoryCategoryRepository
import dev.belvovik.eunomia.data.repository.InMemoryLocationRepository
import dev.belvovik.eunomia.data.repository.InMemoryTaskRepository
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.CategoryColor
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import dev.belvovik.eunomia.domain.recurrence.RecurrencePreset
import dev.belvovik.eunomia.domain.recurrence.RecurrenceUnit
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.ext.junit.runners.AndroidJUnit4

// Under Robolectric like the rest: android-all must never load outside its sandbox.
@RunWith(AndroidJUnit4::class)
class TaskRulesTest {
    @get:Rule
    val main = MainDispatcherRule()

    private val tasks = InMemoryTaskRepository()
    private val categories = InMemoryCategoryRepository()

    /**
     * Inserts "beta" before "Alpha", so a header order of Alpha then beta comes from the names,
     * not from insertion order.
     */
    private fun seed(vararg seeded: Task) = runBlocking {
        categories.upsert(Category("b", "beta", CategoryColor.RED))
        categories.upsert(Category("a", "Alpha", CategoryColor.BLUE))
        seeded.forEach { tasks.upsert(it) }
    }

    /**
     * Flattens the rows to labels: headers as "#" plus the category name, or "#-" for tasks with
     * no category.
     */
    private fun TaskListViewModel.rowLabels() = uiState.value.rows.map {
        when (it) {
            is TaskListRow.GroupHeader -> "#" + (it.category?.name ?: "-")
            is TaskListRow.TaskItem -> it.task.title
        }
    }

    @Test
    fun listGroupsByCategoryNameThenSortsOpenFirstByPriorityAndTitle() {
        seed(
            Task("1", "zeta", categoryId = "b"),
            Task("2", "eta", categoryId = "a", priority = TaskPriority.LOW),
            Task("3", "theta", categoryId = "a", priority = TaskPriority.HIGH),
            Task("4", "iota", categoryId = "a", completed = true, priority = TaskPriority.HIGH),
            Task("5", "kappa"),
            Task("6", "child", parentTaskId = "5"),
            Task("7", "orphan", parentTaskId = "gone"),
        )
        val vm = TaskListViewModel(tasks, categories)
        // Within Alpha, HIGH theta precedes LOW eta and completed iota is hidden; the
        // uncategorised group comes last; child is nested under kappa so it gets no row, while
        // orphan, whose parent does not exist, stays top level after kappa by title.
        assertEquals(listOf("#Alpha", "theta", "eta", "#beta", "zeta", "#-", "kappa", "orphan"), vm.rowLabels())
        vm.setShowCompleted(true)
        // Once shown, completed iota sorts after the open tasks despite its HIGH priority.
        assertEquals(listOf("#Alpha", "theta", "eta", "iota"), vm.rowLabels().take(4))
    }

    @Test
    fun filtersByCategoryAndPriorityAndNullClearsThem() {
        seed(Task("1", "one", categoryId = "a", priority = TaskPriority.HIGH), Task("2", "two", categoryId = "b"), Task("3", "three"))
        val vm = TaskListViewModel(tasks, categories)
        // Filtering to one category drops the other groups together with their headers.
        vm.selectCategory("a")
        assertEquals(listOf("#Alpha", "one"), vm.rowLabels())
        vm.selectCategory(null)
        // NONE matches the two tasks left at their default priority and drops HIGH "one".
        vm.selectPriority(TaskPriority.NONE)
        assertEquals(listOf("#beta", "two", "#-", "three"), vm.rowLabels())
        vm.selectPriority(null)
        // A null priority clears that filter, bringing all three tasks back.
        assertEquals(3, vm.uiState.value.rows.count { it is TaskListRow.TaskItem })
    }

    @Test
    fun parentCandidatesAreOtherTopLevelTasksAndNoneOnceTheTaskHasSubtasks() {
        seed(Task("p", "parent"), Task("q", "other"), Task("c", "child", parentTaskId = "q"))
        // Editing q offers only p: q itself and the subtask c are excluded.
        val editParent = TaskEditViewModel(tasks, categories, InMemoryLocationRepository(), "q")
        assertEquals(listOf("p"), editParent.uiState.value.availableParents.map { it.id })
        // q already has a subtask, so it may not be given a parent.
        assertFalse(editParent.uiState.value.canHaveParent)
        // In create mode both top-level tasks are candidates and the parent passed in is
        // preselected.
        val create = TaskEditViewModel(tasks, categories, InMemoryLocationRepository(), null, initialParentTaskId = "p")
        assertEquals(setOf("p", "q"), create.uiState.value.availableParents.map { it.id }.toSet())
        assertEquals("p", create.uiState.value.parentTaskId)
    }

    @Test
    fun clearingTheDueDateResetsRecurrenceAndBlankTitleSavesNothing() {
        val vm = TaskEditViewModel(tasks, categories, InMemoryLocationRepository(), null)
        vm.updateDueDate(Instant.parse("2026-12-20T09:00:00Z"))
        vm.updateRecurrence(RecurrencePreset.Weekly)
        // Removing the due date also resets the weekly recurrence to None.
        vm.updateDueDate(null)
        assertEquals(RecurrencePreset.None, vm.uiState.value.recurrence)
        // A title of only spaces sets titleError and the task is not marked saved.
        vm.updateTitle("   ")
        vm.save()
        assertTrue(vm.uiState.value.titleError)
        assertNull(runBlocking { tasks.getTask("x") })
        assertFalse(vm.uiState.value.isSaved)
    }

    @Test
    fun recurrencePresetsRoundTripThroughTheirRules() {
        (RecurrencePreset.fixedPresets + RecurrencePreset.Custom(RecurrenceUnit.WEEKS, 2)).forEach {
            // Each fixed preset, and a custom every-two-weeks, survives toRule followed by
            // fromRule unchanged.
            assertEquals(it, RecurrencePreset.fromRule(it.toRule()))
        }
        // A daily rule written with an explicit INTERVAL=1 parses as Custom(DAYS, 1).
        assertEquals(RecurrencePreset.Custom(RecurrenceUnit.DAYS, 1), RecurrencePreset.fromRule("FREQ=DAILY;INTERVAL=1"))
        // A rule using BYDAY or COUNT cannot be expressed as a preset and maps to None.
        assertEquals(RecurrencePreset.None, RecurrencePreset.fromRule("FREQ=WEEKLY;BYDAY=MO;COUNT=3"))
    }
}
