/*
 * Holds the editable form state for a single task in one state flow and writes it back through the
 * task repository. The init block starts three collectors for categories, locations and tasks, and
 * either loads the existing task or presets a new one. The setters each change one field of that
 * state. save and delete read the current snapshot, call the repository in a coroutine, and then
 * raise a one-shot flag that the screen can observe.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.belvovik.eunomia.data.repository.CategoryRepository
import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import dev.belvovik.eunomia.domain.recurrence.RecurrencePreset
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Edits the task with taskId when one is given, otherwise creates a new task. initialParentTaskId
 * and initialLocationId only preset the parent and the location of a new task.
 */
class TaskEditViewModel(
    private val taskRepository: TaskRepository,
    private val categoryRepository: CategoryRepository,
    private val locationRepository: LocationRepository,
    private val taskId: String?,
    initialParentTaskId: String? = null,
    initialLocationId: String? = null,
) : ViewModel() {

    /**
     * Every change goes through update, so the collectors, the load and the setters can all write
     * here without overwriting each other's fields.
     */
    private val _uiState = MutableStateFlow(TaskEditUiState())
    val uiState: StateFlow<TaskEditUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Categories, locations and tasks are collected for the ViewModel's whole life, so the
            // pickers follow repository changes while the form is open.
            categoryRepository.observeCategories().collect { categories ->
                _uiState.update { it.copy(categories = categories) }
            }
        }
        viewModelScope.launch {
            locationRepository.observeLocations().collect { locations ->
                _uiState.update { it.copy(locations = locations) }
            }
        }
        viewModelScope.launch {
            taskRepository.observeTasks().collect { all ->
                val options = all.filter { it.parentTaskId == null && it.id != taskId }
                _uiState.update { state ->
                    // A task that already has subtasks can't become a subtask itself.
                    val canHaveParent = taskId == null || all.none { it.parentTaskId == taskId }
                    state.copy(
                        availableParents = options,
                        canHaveParent = canHaveParent,
                    )
                }
            }
        }
        if (taskId != null) {
            viewModelScope.launch {
                // If no task is found, only loading ends and the form stays blank. save then
                // creates a new task that reuses taskId as its id.
                val task = taskRepository.getTask(taskId)
                _uiState.update {
                    if (task != null) {
                        it.copy(
                            isLoading = false,
                            originalTask = task,
                            title = task.title,
                            notes = task.notes.orEmpty(),
                            categoryId = task.categoryId,
                            locationId = task.locationId,
                            dueDate = task.dueDate,
                            recurrence = RecurrencePreset.fromRule(task.recurrenceRule),
                            parentTaskId = task.parentTaskId,
                            priority = task.priority,
                        )
                    } else {
                        it.copy(isLoading = false)
                    }
                }
            }
        } else {
            // A new task needs no lookup, so the presets are applied right away and loading ends
            // at once.
            _uiState.update { it.copy(isLoading = false, parentTaskId = initialParentTaskId, locationId = initialLocationId) }
        }
    }

    /**
     * Typing clears the blank-title error that save sets.
     */
    fun updateTitle(title: String) = _uiState.update { it.copy(title = title, titleError = false) }
    fun updateNotes(notes: String) = _uiState.update { it.copy(notes = notes) }
    fun selectCategory(categoryId: String?) = _uiState.update { it.copy(categoryId = categoryId) }
    fun selectLocation(locationId: String?) = _uiState.update { it.copy(locationId = locationId) }
    fun selectParent(parentTaskId: String?) = _uiState.update { it.copy(parentTaskId = parentTaskId) }
    /**
     * Clearing the due date also resets recurrence to None, so a recurrence rule is never saved
     * without a date.
     */
    fun updateDueDate(dueDate: Instant?) = _uiState.update {
        it.copy(
            dueDate = dueDate,
            recurrence = if (dueDate == null) RecurrencePreset.None else it.recurrence,
        )
    }

    fun updateRecurrence(recurrence: RecurrencePreset) =
        _uiState.update { it.copy(recurrence = recurrence) }

    fun updatePriority(priority: TaskPriority) =
        _uiState.update { it.copy(priority = priority) }

    fun save() {
        // The state is read once here, so edits made after save is called are not part of this
        // upsert.
        val state = _uiState.value
        val title = state.title.trim()
        // A title of only whitespace counts as empty. Nothing is written and the error flag is
        // raised.
        if (title.isEmpty()) {
            _uiState.update { it.copy(titleError = true) }
            return
        }

        viewModelScope.launch {
            // Starting from the loaded task keeps any fields this form does not edit.
            val base = state.originalTask ?: Task(id = taskId ?: UUID.randomUUID().toString(), title = title)
            // Blank notes are stored as null, and the parent is dropped whenever canHaveParent is
            // false.
            taskRepository.upsert(
                base.copy(
                    title = title,
                    notes = state.notes.trim().ifEmpty { null },
                    categoryId = state.categoryId,
                    locationId = state.locationId,
                    dueDate = state.dueDate,
                    recurrenceRule = state.recurrence.toRule(),
                    priority = state.priority,
                    parentTaskId = if (state.canHaveParent) state.parentTaskId else null,
                ),
            )
            // This is set only after upsert returns. If upsert throws, isSaved stays false.
            _uiState.update { it.copy(isSaved = true) }
        }
    }

    fun delete() {
        // This does nothing for a task that was never loaded or has no id.
        val task = _uiState.value.originalTask ?: return
        val id = task.id ?: return
        viewModelScope.launch {
            taskRepository.delete(id)
            // Like isSaved, this flag is set only after the repository call has finished.
            _uiState.update { it.copy(isDeleted = true) }
        }
    }
}
