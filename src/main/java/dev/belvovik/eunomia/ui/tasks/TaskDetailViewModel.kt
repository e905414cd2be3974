/*
 * Combines the task, category and location streams into one screen state, which is rebuilt and
 * published whenever any of the three emits. The view reads uiState. The two toggle methods write
 * a flipped completion flag back through the repository, and the state changes only when that
 * write comes back through the observed flow.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.belvovik.eunomia.data.repository.CategoryRepository
import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.domain.model.Task
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Loads one task and the entities it points at (category, location, parent
 * task and subtasks). Observes the flows rather than doing a one-shot lookup,
 * so later edits are reflected immediately.
 */
class TaskDetailViewModel(
    private val taskRepository: TaskRepository,
    categoryRepository: CategoryRepository,
    locationRepository: LocationRepository,
    private val taskId: String,
) : ViewModel() {

    /**
     * Starts with isLoading true until the first combined emission; only the collector in init
     * writes to it.
     */
    private val _uiState = MutableStateFlow(TaskDetailUiState())
    val uiState: StateFlow<TaskDetailUiState> = _uiState.asStateFlow()

    // Open subtasks first, then higher priority, then by title ignoring case.
    private val taskSortOrder: Comparator<Task> =
        compareBy<Task> { it.completed }
            .thenByDescending { it.priority.sortWeight }
            .thenBy { it.title.lowercase(Locale.ROOT) }

    init {
        viewModelScope.launch {
            // combine waits until each source has emitted once, so the first real state appears
            // only after all three repositories have produced a list.
            combine(
                taskRepository.observeTasks(),
                categoryRepository.observeCategories(),
                locationRepository.observeLocations(),
            ) { tasks, categories, locations ->
                val task = tasks.firstOrNull { it.id == taskId }
                // If the id is absent, notFound is true and every link is null; a link id with no
                // match also resolves to null.
                TaskDetailUiState(
                    isLoading = false,
                    task = task,
                    category = task?.categoryId?.let { id -> categories.firstOrNull { it.id == id } },
                    location = task?.locationId?.let { id -> locations.firstOrNull { it.id == id } },
                    parentTask = task?.parentTaskId?.let { id -> tasks.firstOrNull { it.id == id } },
                    subtasks = tasks.filter { it.parentTaskId == taskId }.sortedWith(taskSortOrder),
                    notFound = task == null,
                )
            }.collect { _uiState.value = it }
        }
    }

    fun toggleCompleted() {
        // Reads the latest emitted task, so a toggle before loading finishes does nothing.
        val task = _uiState.value.task ?: return
        viewModelScope.launch { taskRepository.upsert(task.copy(completed = !task.completed)) }
    }

    fun toggleSubtaskCompleted(subtask: Task) {
        viewModelScope.launch { taskRepository.upsert(subtask.copy(completed = !subtask.completed)) }
    }
}
