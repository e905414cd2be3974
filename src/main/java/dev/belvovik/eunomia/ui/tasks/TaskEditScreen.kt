/*
 * Renders the task edit form as a Compose screen driven by a TaskEditViewModel. It collects the
 * view model's uiState and draws nothing while it is loading. Otherwise it lays out text fields
 * and dropdown pickers, and every edit goes straight back to the view model's change handlers.
 * Each field composable keeps only its own short-lived UI state, such as whether a menu or dialog
 * is open, and reads its value from the state it is given. Saving or deleting sets a flag in the
 * state, and an effect turns that flag into a call to onDone. The due-date field chains a date
 * dialog into a time dialog, carrying the chosen day between them in a shared pending value.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import dev.belvovik.eunomia.domain.recurrence.RecurrencePreset
import dev.belvovik.eunomia.domain.recurrence.RecurrenceUnit
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * Top-level form screen; onDone is used both for the back arrow and for leaving once the view
 * model reports a save or delete.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun TaskEditScreen(
    viewModel: TaskEditViewModel,
    onDone: () -> Unit,
) {
    // Lifecycle-aware collection stops gathering updates while the screen is below the started
    // state, so the form recomposes only while visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The two flags are pulled into locals so they can key the effect below; a change in any other
    // field does not restart it.
    val isSaved = state.isSaved
    val isDeleted = state.isDeleted
    // Runs on first composition and whenever either flag changes; with both false it does nothing,
    // and once either turns true it calls onDone exactly once per change.
    LaunchedEffect(isSaved, isDeleted) {
        if (state.isSaved || state.isDeleted) onDone()
    }
    // Placed after the effect so the save/delete watcher stays registered during loading;
    // returning here keeps the fields from showing empty defaults before real data arrives.
    if (state.isLoading) return
    Scaffold(
        topBar = {
            TopAppBar(
                title = { TopBarTitle(state) },
                navigationIcon = { BackNavigationIcon(onDone) },
                actions = { TopBarActions(viewModel, state) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The error state and supporting text both come from the view model, so validation
            // happens there rather than in this field.
            OutlinedTextField(
                value = state.title,
                onValueChange = viewModel::updateTitle,
                label = { Text(stringResource(R.string.task_edit_field_title)) },
                supportingText = { TitleSupportingText(state) },
                isError = state.titleError,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            OutlinedTextField(
                value = state.notes,
                onValueChange = viewModel::updateNotes,
                label = { Text(stringResource(R.string.task_edit_field_notes)) },
                modifier = Modifier.fillMaxWidth(),
                minLines = 3,
            )
            // Selection callbacks pass an id or null; the field itself resolves the id to a
            // display name.
            CategoryField(
                categories = state.categories,
                selectedCategoryId = state.categoryId,
                onSelect = viewModel::selectCategory,
            )
            LocationField(
                locations = state.locations,
                selectedLocationId = state.locationId,
                onSelect = viewModel::selectLocation,
            )
            // The parent picker is omitted entirely rather than disabled when the state says this
            // task cannot have a parent.
            if (state.canHaveParent) ParentTaskField(
                candidates = state.availableParents,
                selectedParentId = state.parentTaskId,
                onSelect = viewModel::selectParent,
            )
            PriorityField(priority = state.priority, onSelect = viewModel::updatePriority)
            DueDateField(dueDate = state.dueDate, onDueDateChange = viewModel::updateDueDate)
            // Recurrence is enabled only while a due date exists; clearing the due date disables
            // the field but leaves the preset value to the view model.
            RecurrenceField(
                preset = state.recurrence,
                enabled = state.dueDate != null,
                onRecurrenceChange = viewModel::updateRecurrence,
            )
            // Save only asks the view model to persist; leaving the screen waits for isSaved to
            // flip and trigger the effect above.
            Button(
                onClick = viewModel::save,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.task_edit_save))
            }
        }
    }
}

/**
 * Dropdown for the task category; it shows the matching category name, or the "none" string when
 * the id is null or matches no category in the list.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun CategoryField(
    categories: List<Category>,
    selectedCategoryId: String?,
    onSelect: (String?) -> Unit,
) {
    // Plain remember, not rememberSaveable, so an open menu closes again after a configuration
    // change.
    val expanded = remember { mutableStateOf(false) }
    val currentName = categories.firstOrNull { it.id == selectedCategoryId }?.name
        ?: stringResource(R.string.task_edit_category_none)
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
    ) {
        // Read-only with a no-op change handler so the text cannot be typed into; menuAnchor ties
        // the menu's position and the tap-to-open behaviour to this field.
        OutlinedTextField(
            value = currentName,
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.task_edit_category_label)) },
            trailingIcon = { CategoryDropdownIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(),
        )
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) { CategoryMenuItems(onSelect, categories, expanded) }
    }
}

/**
 * Same dropdown pattern as CategoryField, applied to saved locations, with an extra hint when no
 * locations exist.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun LocationField(
    locations: List<SavedLocation>,
    selectedLocationId: String?,
    onSelect: (String?) -> Unit,
) {
    val expanded = remember { mutableStateOf(false) }
    val currentName = locations.firstOrNull { it.id == selectedLocationId }?.name
        ?: stringResource(R.string.task_edit_location_none)
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
    ) {
        // supportingText is null when the list has items, so no hint line is shown in that case.
        OutlinedTextField(
            value = currentName,
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.task_edit_location_label)) },
            trailingIcon = { LocationDropdownIcon(expanded) },
            supportingText = if (locations.isEmpty()) {
                { Text(stringResource(R.string.task_edit_location_empty_hint)) }
            } else null,
            modifier = Modifier.fillMaxWidth().menuAnchor(),
        )
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) { LocationMenuItems(onSelect, locations, expanded) }
    }
}

/**
 * Dropdown for choosing a parent task among the given candidates, labelled by task title, falling
 * back to the "none" string when nothing matches.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ParentTaskField(
    candidates: List<Task>,
    selectedParentId: String?,
    onSelect: (String?) -> Unit,
) {
    val expanded = remember { mutableStateOf(false) }
    val currentTitle = candidates.firstOrNull { it.id == selectedParentId }?.title
        ?: stringResource(R.string.task_edit_parent_none)
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
    ) {
        OutlinedTextField(
            value = currentTitle,
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.task_edit_parent_label)) },
            trailingIcon = { ParentTaskDropdownIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(),
        )
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) { ParentTaskMenuItems(onSelect, candidates, expanded) }
    }
}

/**
 * Priority always has a value, so unlike the other dropdowns there is no "none" fallback; the
 * label comes from priorityLabel.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun PriorityField(
    priority: TaskPriority,
    onSelect: (TaskPriority) -> Unit,
) {
    val expanded = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
    ) {
        OutlinedTextField(
            value = priorityLabel(priority),
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.task_edit_priority_label)) },
            trailingIcon = { PriorityDropdownIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(),
        )
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) { PriorityMenuItems(onSelect, expanded) }
    }
}

/**
 * Due-date picker that opens a date dialog, then a time dialog, and reports the combined result
 * through onDueDateChange; the clear button reports null.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun DueDateField(
    dueDate: Instant?,
    onDueDateChange: (Instant?) -> Unit,
) {
    // Both dialog flags and the pending date live here so the date confirm step and the time
    // confirm step can share them.
    val showDatePicker = remember { mutableStateOf(false) }
    val showTimePicker = remember { mutableStateOf(false) }
    // Holds the day picked in the date dialog until the time dialog is confirmed; it starts null.
    val pendingDate = remember { mutableStateOf<LocalDate?>(null) }
    // With no due date the field shows the "none" string instead of a formatted instant.
    val displayText = dueDate
        ?.let { dueDateFormatter.format(it) }
        ?: stringResource(R.string.task_edit_due_date_none)
    Column {
        Text(
            text = stringResource(R.string.task_edit_due_date_label),
            style = MaterialTheme.typography.labelLarge,
        )
        // The field below is disabled but clickable, so tapping anywhere on it opens the date
        // dialog rather than a keyboard.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Disabled field; taps are handled by the clickable modifier and open the date picker.
            OutlinedTextField(
                value = displayText,
                onValueChange = {},
                enabled = false,
                readOnly = true,
                modifier = Modifier
                    .weight(1f)
                    .clickable { showDatePicker.value = true },
            )
            // The clear button only appears while a due date is set.
            if (dueDate != null) IconButton(onClick = { onDueDateChange(null) }) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = stringResource(R.string.task_edit_due_date_clear),
                )
            }
        }
    }
    // The date dialog is composed only while its flag is true, so its picker state is created
    // fresh on each opening.
    if (showDatePicker.value) {
        val zone = ZoneId.systemDefault()
        // Converts the stored instant to a calendar day in the device zone, falling back to today;
        // a due time late in the local evening therefore stays on the local day.
        val initialDate = dueDate?.atZone(zone)?.toLocalDate() ?: LocalDate.now()
        // The picker's selected value is read as midnight UTC of a day, so the local calendar day
        // is turned into UTC midnight rather than local midnight; this keeps the picker from
        // highlighting the neighbouring day in zones far from UTC.
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = initialDate
                .atStartOfDay(ZoneOffset.UTC)
                .toInstant()
                .toEpochMilli(),
        )
        // Confirm passes the picker state with the shared pending date and both visibility flags
        // to confirmDatePicker, which is the only call here besides the time dialog's own buttons
        // that receives the time dialog's flag.
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDatePicker(
                        pickerState = pickerState,
                        pendingDate = pendingDate,
                        showDatePicker = showDatePicker,
                        showTimePicker = showTimePicker,
                    )
                }) { Text(stringResource(R.string.task_edit_due_date_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker.value = false }) {
                    Text(stringResource(R.string.task_edit_recurrence_cancel))
                }
            },
        ) { DatePicker(state = pickerState) }
    }
    // The time dialog reads the zone again here and passes that same zone on to confirmDueDate, so
    // the initial time and the final instant use one zone.
    if (showTimePicker.value) {
        val zone = ZoneId.systemDefault()
        // Without an existing due date the clock starts at 9:00.
        val initialTime = dueDate?.atZone(zone)?.toLocalTime() ?: LocalTime.of(9, 0)
        // is24Hour set to false gives a 12-hour dial with an AM/PM choice.
        val timePickerState = rememberTimePickerState(
            initialHour = initialTime.hour,
            initialMinute = initialTime.minute,
            is24Hour = false,
        )
        // A bare Dialog draws no surface of its own, so the column below sets the surface colour
        // as its background.
        Dialog(onDismissRequest = { showTimePicker.value = false }) {
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TimePicker(state = timePickerState)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Cancel only hides the dialog; the pending date is left as it was and the due
                    // date is unchanged.
                    TextButton(onClick = { showTimePicker.value = false }) {
                        Text(stringResource(R.string.task_edit_recurrence_cancel))
                    }
                    // confirmDueDate receives the time picker state, the zone, the pending date
                    // and the callback, so the reported instant is built from both dialogs'
                    // choices.
                    TextButton(onClick = {
                        confirmDueDate(
                            timePickerState = timePickerState,
                            zone = zone,
                            onDueDateChange = onDueDateChange,
                            pendingDate = pendingDate,
                            showTimePicker = showTimePicker,
                        )
                    }) { Text(stringResource(R.string.task_edit_due_date_confirm)) }
                }
            }
        }
    }
}

/**
 * Recurrence dropdown that is usable only while enabled; a Custom preset adds interval and unit
 * inputs underneath.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun RecurrenceField(
    preset: RecurrencePreset,
    enabled: Boolean,
    onRecurrenceChange: (RecurrencePreset) -> Unit,
) {
    // The flag can stay true while the field is disabled, but both the box and the menu AND it
    // with enabled, so the menu stays hidden until the field is enabled again.
    val expanded = remember { mutableStateOf(false) }
    Column {
        ExposedDropdownMenuBox(
            expanded = expanded.value && enabled,
            onExpandedChange = { if (enabled) expanded.value = it },
        ) {
            OutlinedTextField(
                value = recurrenceLabel(preset),
                onValueChange = {},
                readOnly = true,
                enabled = enabled,
                label = { Text(stringResource(R.string.task_edit_recurrence_label)) },
                trailingIcon = {
                    RecurrenceDropdownIcon(enabled, expanded)
                },
                modifier = Modifier.fillMaxWidth().menuAnchor(),
            )
            DropdownMenu(
                expanded = expanded.value && enabled,
                onDismissRequest = { expanded.value = false },
            ) { RecurrenceMenuItems(onRecurrenceChange, expanded) }
        }
        // The smart cast to Custom lets the row read interval and unit, and it lets copy produce
        // an updated Custom preset.
        if (preset is RecurrencePreset.Custom) Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The shown text always comes from preset.interval, so input that is not a positive
            // Int is dropped. For example "0", "-2", "" or a value too large for Int all leave the
            // old number on screen. Typing a 2 after "1" gives "12", which is accepted as 12.
            OutlinedTextField(
                value = preset.interval.toString(),
                onValueChange = { text ->
                    text.toIntOrNull()?.takeIf { it > 0 }?.let { interval ->
                        onRecurrenceChange(preset.copy(interval = interval))
                    }
                },
                label = { Text(stringResource(R.string.task_edit_recurrence_interval)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f),
            )
            // Changing the unit keeps the current interval, because only the unit is replaced in
            // the copy.
            RecurrenceUnitField(
                unit = preset.unit,
                onUnitChange = { unit -> onRecurrenceChange(preset.copy(unit = unit)) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Small dropdown for the custom recurrence unit; the caller's modifier goes on the box, so the
 * Row's weight sizes the whole dropdown.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun RecurrenceUnitField(
    unit: RecurrenceUnit,
    onUnitChange: (RecurrenceUnit) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Separate from RecurrenceField's flag, so the unit menu opens and closes independently of the
    // preset menu.
    val expanded = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
        modifier = modifier,
    ) {
        OutlinedTextField(
            value = recurrenceUnitLabel(unit),
            onValueChange = {},
            readOnly = true,
            trailingIcon = { RecurrenceUnitDropdownIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(),
        )
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) { RecurrenceUnitMenuItems(onUnitChange, expanded) }
    }
}
