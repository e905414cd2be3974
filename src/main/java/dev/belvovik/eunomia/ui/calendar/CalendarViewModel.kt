/*
 * Builds the state for a month calendar screen from the task and category streams and the user's
 * choices of month, date and completed-task filter. The init block merges the three local flows
 * with both repository flows, so any change rebuilds the whole CalendarUiState through
 * buildUiState and publishes it on uiState. Each task with a due date is placed on every day of a
 * Monday-to-Sunday grid where it occurs, with recurring tasks expanded by RecurrenceEngine. The
 * injected clock sets today, the first month and the time zone used to turn due instants into
 * days.
 */
package dev.belvovik.eunomia.ui.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.belvovik.eunomia.data.repository.CategoryRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.recurrence.RecurrenceEngine
import java.time.Clock
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CalendarViewModel(
    private val taskRepository: TaskRepository,
    private val categoryRepository: CategoryRepository,
    private val clock: Clock = Clock.systemDefaultZone(),
) : ViewModel() {

    /**
     * Drives which month the grid covers; selectDate and goToToday keep it in line with the
     * selected date, while showPreviousMonth and showNextMonth move it on their own.
     */
    private val _visibleMonth = MutableStateFlow(YearMonth.now(clock))

    private val _selectedDate = MutableStateFlow(LocalDate.now(clock))

    private val _showCompleted = MutableStateFlow(false)

    private val _uiState = MutableStateFlow(
        CalendarUiState(
            month = _visibleMonth.value,
            selectedDate = _selectedDate.value,
        )
    )
    /**
     * Until the combined flow first emits, this holds only month and selected date.
     */
    val uiState: StateFlow<CalendarUiState> = _uiState.asStateFlow()

    // Sort order within a day: incomplete before completed, then priority descending, then title.
    private val taskSortOrder: Comparator<Task> = compareBy<Task> { it.completed }
        .thenByDescending { it.priority.sortWeight }
        .thenBy { it.title.lowercase() }

    init {
        viewModelScope.launch {
            combine(
                taskRepository.observeTasks(),
                categoryRepository.observeCategories(),
                _visibleMonth,
                _selectedDate,
                _showCompleted
            ) { tasks, categories, month, selected, showCompleted ->
                buildUiState(tasks, categories, month, selected, showCompleted)
            }.collect { state ->
                _uiState.value = state
            }
        }
    }

    fun showPreviousMonth() = _visibleMonth.update { it.minusMonths(1) }

    fun showNextMonth() = _visibleMonth.update { it.plusMonths(1) }

    /**
     * Selecting a day in a neighbouring month, shown in the grid's edge weeks, switches the grid
     * to that day's month.
     */
    fun selectDate(date: LocalDate) {
        _selectedDate.value = date
        if (YearMonth.from(date) != _visibleMonth.value) {
            _visibleMonth.value = YearMonth.from(date)
        }
    }

    fun goToToday() {
        val today = LocalDate.now(clock)
        _selectedDate.value = today
        _visibleMonth.value = YearMonth.from(today)
    }

    fun setShowCompleted(show: Boolean) {
        _showCompleted.value = show
    }

    /**
     * Only the stored task changes here; the new state arrives when the repository's flow emits
     * again.
     */
    fun toggleCompleted(task: Task) {
        viewModelScope.launch {
            taskRepository.upsert(task.copy(completed = !task.completed))
        }
    }

    // -------------------------------------------------------------------------
    // Internal: pure function that builds CalendarUiState from source data.
    // Completely free of coroutines/flows.
    // -------------------------------------------------------------------------
    internal fun buildUiState(
        tasks: List<Task>,
        categories: List<Category>,
        month: YearMonth,
        selected: LocalDate,
        showCompleted: Boolean,
    ): CalendarUiState {
        val zone = clock.zone
        val today = LocalDate.now(clock)

        val taskMap = tasks.associateBy { it.id }
        // A subtask whose parent is not in the current list counts as top-level; tasks without a
        // due date never reach the calendar.
        val topLevel = tasks.filter { task -> isTopLevel(taskMap, task) && task.dueDate != null }
        val visible = topLevel.filter { task -> showCompleted || !task.completed }

        // Calendar grid spans Mon–Sun for full weeks covering the month.
        val gridStart = month.atDay(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        // Example: March 2024 starts on a Friday and ends on a Sunday, so the grid runs from
        // Monday 26 February to Sunday 31 March, 35 days.
        val gridEnd = month.atEndOfMonth().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
        val rangeStart = gridStart.atStartOfDay(zone).toInstant()
        // The end is the start of the day after gridEnd, so occurrences during the grid's last day
        // are included.
        val rangeEnd = gridEnd.plusDays(1).atStartOfDay(zone).toInstant() // exclusive

        // Expand each task into an entry per occurrence day.
        // Recurrence projection scoped to grid range.
        val tasksByDate: Map<LocalDate, MutableList<Task>> = buildMap {
            for (task in visible) {
                val instants = occurrenceInstants(task, rangeStart, rangeEnd)
                for (instant in instants) {
                    // Day boundaries follow the clock's zone, so the same instant can fall on
                    // different dates in different zones; a recurring task is added once per
                    // occurrence day.
                    val date = instant.atZone(zone).toLocalDate()
                    getOrPut(date) { mutableListOf() }.add(task)
                }
            }
            // Sorting runs after all tasks are inserted, so each day's order does not depend on
            // the input list's order.
            for (dayTasks in values) {
                dayTasks.sortWith(taskSortOrder)
            }
        }

        // Includes both gridStart and gridEnd.
        val days = generateSequence(gridStart) { it.plusDays(1) }
            .takeWhile { !it.isAfter(gridEnd) }
            .map { date ->
                CalendarDay(
                    date = date,
                    inCurrentMonth = YearMonth.from(date) == month,
                    isToday = date == today,
                    tasks = tasksByDate[date] ?: emptyList(),
                )
            }
            .toList()

        return CalendarUiState(
            month = month,
            days = days,
            selectedDate = selected,
            selectedDateTasks = tasksByDate[selected] ?: emptyList(),
            categories = categories,
            showCompleted = showCompleted,
            isLoading = false,
        )
    }

    // Returns true for top-level tasks: no parentTaskId, or parent is not in the task set.
    private fun isTopLevel(taskMap: Map<String, Task>, task: Task): Boolean =
        task.parentTaskId == null || taskMap[task.parentTaskId] == null

    private fun occurrenceInstants(
        task: Task,
        rangeStart: Instant,
        rangeEndExclusive: Instant,
    ): List<Instant> {
        val dueDate = task.dueDate ?: return emptyList()
        val recurrenceRule = task.recurrenceRule
        return when {
            recurrenceRule != null ->
                RecurrenceEngine.occurrencesBetween(dueDate, recurrenceRule, rangeStart, rangeEndExclusive)
            // A one-off task is shown only if its due instant lies in the half-open range
            // [rangeStart, rangeEndExclusive).
            !dueDate.isBefore(rangeStart) && dueDate.isBefore(rangeEndExclusive) ->
                listOf(dueDate)
            else -> emptyList()
        }
    }
}
