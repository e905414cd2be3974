/*
 * Keeps the task list screen's state by combining the repository's task and category streams with
 * three filter flows, and rebuilding a flat list of group headers and task rows whenever any of
 * them emits. The filter setters only write to their flows; the combine collector started in init
 * does all the work and publishes the result to uiState. Toggling completion writes through the
 * repository and leaves uiState alone, so the change shows only once observeTasks emits again.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.belvovik.eunomia.data.repository.CategoryRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.data.sync.SyncStatus
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class TaskListViewModel(
    private val taskRepository: TaskRepository,
    private val categoryRepository: CategoryRepository,
    val syncStatus: StateFlow<SyncStatus> = MutableStateFlow(SyncStatus.UpToDate),
    private val syncRetry: suspend () -> Unit = {},
) : ViewModel() {
    // A null category or priority means that filter is off, so every task passes it.
    private val selectedCategoryId = MutableStateFlow<String?>(null)
    private val selectedPriority = MutableStateFlow<TaskPriority?>(null)
    private val showCompleted = MutableStateFlow(false)

    private val _uiState = MutableStateFlow(TaskListUiState())
    val uiState: StateFlow<TaskListUiState> = _uiState.asStateFlow()

    /** Open tasks first, then completed; within each, higher priority first, then title. */
    private val taskSortOrder: Comparator<Task> =
        compareBy<Task> { it.completed }
            .thenByDescending { it.priority.sortWeight }
            .thenBy { it.title.lowercase() }

    init {
        viewModelScope.launch {
            // Combine waits until all five flows have emitted once, so until then uiState still
            // holds the default TaskListUiState().
            combine(
                taskRepository.observeTasks(),
                categoryRepository.observeCategories(),
                selectedCategoryId,
                selectedPriority,
                showCompleted,
            ) { tasks, categories, selectedCategory, priority, showCompletedTasks ->
                buildUiState(tasks, categories, selectedCategory, priority, showCompletedTasks)
            }.collect { state ->
                _uiState.value = state
            }
        }
    }

    fun selectCategory(categoryId: String?) {
        selectedCategoryId.value = categoryId
    }

    fun selectPriority(priority: TaskPriority?) {
        selectedPriority.value = priority
    }

    fun setShowCompleted(show: Boolean) {
        showCompleted.value = show
    }

    // The task is copied with its flag flipped and upserted; visible rows change only when the
    // repository's task stream re-emits.
    fun toggleCompleted(task: Task) {
        viewModelScope.launch {
            taskRepository.upsert(task.copy(completed = !task.completed))
        }
    }

    /** Runs the injected sync retry action. */
    fun retrySync() {
        viewModelScope.launch { syncRetry() }
    }

    private fun buildUiState(
        tasks: List<Task>,
        categories: List<Category>,
        selectedCategoryId: String?,
        selectedPriority: TaskPriority?,
        showCompleted: Boolean,
    ): TaskListUiState {
        // Tasks whose categoryId is null or matches no known category both map to a null key and
        // share one uncategorised group.
        val categoryById = categories.associateBy { it.id }
        val tasksById = tasks.associateBy { it.id }
        // Filters run in order: subtasks, completed tasks unless shown, then category and
        // priority; sorting happens before grouping so each group keeps taskSortOrder.
        val visibleTasks = tasks
            .filter { task -> task.isTopLevel(tasksById) }
            .filter { task -> showCompleted || !task.completed }
            .filter { task ->
                selectedCategoryId == null || task.categoryId == selectedCategoryId
            }
            .filter { task ->
                selectedPriority == null || task.priority == selectedPriority
            }
            .sortedWith(taskSortOrder)

        // A linked map keeps each group's tasks in the order they were added, which is the sorted
        // order.
        val groups = linkedMapOf<Category?, MutableList<Task>>()
        visibleTasks.forEach { task ->
            val category = task.categoryId?.let(categoryById::get)
            groups.getOrPut(category) { mutableListOf() }.add(task)
        }

        // Named groups come first by lowercase name, and the null group comes last because false
        // sorts before true; for keys "Work", null and "errands" the result is errands, Work, then
        // the null group.
        val sortedGroups = groups.entries
            .sortedWith(
                compareBy<Map.Entry<Category?, MutableList<Task>>>(
                    { it.key == null },
                    { it.key?.name?.lowercase().orEmpty() },
                ),
            )
        // Each group adds one header row followed by its task rows, so a header is never emitted
        // without at least one task.
        val rows = buildList {
            sortedGroups.forEach { (category, tasks) ->
                add(TaskListRow.GroupHeader(category = category))
                tasks.forEach { task ->
                    add(
                        TaskListRow.TaskItem(
                            task = task,
                            category = category,
                        ),
                    )
                }
            }
        }

        return TaskListUiState(
            rows = rows,
            categories = categories,
            selectedCategoryId = selectedCategoryId,
            selectedPriority = selectedPriority,
            showCompleted = showCompleted,
            false,
        )
    }

    // A task whose parent id is not among the loaded tasks counts as top-level, so it still
    // appears rather than vanishing.
    private fun Task.isTopLevel(tasksById: Map<String, Task>): Boolean {
        return parentTaskId == null || parentTaskId !in tasksById
    }
}
