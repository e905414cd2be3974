/*
 * Gathers small composables for the task editor. The top-bar pieces build item objects from the
 * editor state, wrapped in rememberUpdatedState, and invoke them. The dropdown icons share one
 * trailing arrow driven by a MutableState flag. The menu helpers emit entries through MenuItem,
 * which reports a value and closes its menu. Two plain functions drive the due-date flow:
 * confirming the date dialog stores a pending day and opens the time dialog, and confirming the
 * time dialog turns both into an Instant and clears the pending day.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.stringResource
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import dev.belvovik.eunomia.domain.recurrence.RecurrencePreset
import dev.belvovik.eunomia.domain.recurrence.RecurrenceUnit
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset

// The task editor's top bar and menus, built on the editor's own pieces.

@Composable
internal fun TopBarTitle(state: TaskEditUiState) = TaskEditTitleText(rememberUpdatedState(state))()

@Composable
internal fun BackNavigationIcon(onDone: () -> Unit) = TaskEditBackButton(onDone)()

@Composable
internal fun RowScope.TopBarActions(viewModel: TaskEditViewModel, state: TaskEditUiState) =
    TaskEditDeleteAction(viewModel, rememberUpdatedState(state))(this)

@Composable
internal fun TitleSupportingText(state: TaskEditUiState) = TaskEditTitleErrorText(rememberUpdatedState(state))()

/**
 * The arrow points up while expanded is true. The wrappers below all share it and differ only in
 * name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DropdownIcon(expanded: MutableState<Boolean>) = ExposedDropdownMenuDefaults.TrailingIcon(expanded.value)

@Composable
internal fun CategoryDropdownIcon(expanded: MutableState<Boolean>) = DropdownIcon(expanded)

@Composable
internal fun LocationDropdownIcon(expanded: MutableState<Boolean>) = DropdownIcon(expanded)

@Composable
internal fun ParentTaskDropdownIcon(expanded: MutableState<Boolean>) = DropdownIcon(expanded)

@Composable
internal fun PriorityDropdownIcon(expanded: MutableState<Boolean>) = DropdownIcon(expanded)

@Composable
internal fun RecurrenceUnitDropdownIcon(expanded: MutableState<Boolean>) = DropdownIcon(expanded)

/** Disabled, the field shows its arrow closed. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RecurrenceDropdownIcon(enabled: Boolean, expanded: MutableState<Boolean>) =
    ExposedDropdownMenuDefaults.TrailingIcon(expanded.value && enabled)

/** One menu entry that reports its choice and closes the menu. */
@Composable
private fun <T> MenuItem(label: String, value: T, onSelect: (T) -> Unit, expanded: MutableState<Boolean>) =
    DropdownMenuItem(text = { Text(label) }, onClick = { onSelect(value); expanded.value = false })

@Composable
internal fun CategoryMenuItems(onSelect: (String?) -> Unit, categories: List<Category>, expanded: MutableState<Boolean>) {
    // The first entry reports null. The rest report ids rather than names, so two entries with the
    // same name stay distinct.
    MenuItem(stringResource(R.string.task_edit_category_none), null, onSelect, expanded)
    categories.forEach { MenuItem(it.name, it.id, onSelect, expanded) }
}

@Composable
internal fun LocationMenuItems(onSelect: (String?) -> Unit, locations: List<SavedLocation>, expanded: MutableState<Boolean>) {
    MenuItem(stringResource(R.string.task_edit_location_none), null, onSelect, expanded)
    locations.forEach { MenuItem(it.name, it.id, onSelect, expanded) }
}

@Composable
internal fun ParentTaskMenuItems(onSelect: (String?) -> Unit, candidates: List<Task>, expanded: MutableState<Boolean>) {
    MenuItem(stringResource(R.string.task_edit_parent_none), null, onSelect, expanded)
    candidates.forEach { MenuItem(it.title, it.id, onSelect, expanded) }
}

@Composable
internal fun PriorityMenuItems(onSelect: (TaskPriority) -> Unit, expanded: MutableState<Boolean>) {
    // Entries follow the enum's declaration order.
    TaskPriority.entries.forEach { MenuItem(priorityLabel(it), it, onSelect, expanded) }
}

/** The fixed presets, then Custom, which starts at every 1 day. */
@Composable
internal fun RecurrenceMenuItems(onRecurrenceChange: (RecurrencePreset) -> Unit, expanded: MutableState<Boolean>) {
    // Fixed presets appear in the order fixedPresets lists them.
    RecurrencePreset.fixedPresets.forEach { MenuItem(recurrenceLabel(it), it, onRecurrenceChange, expanded) }
    val custom = RecurrencePreset.Custom(RecurrenceUnit.DAYS, 1)
    // The Custom entry reports the preset built just above, so choosing it yields that one-day
    // Custom value.
    MenuItem(recurrenceLabel(custom), custom, onRecurrenceChange, expanded)
}

@Composable
internal fun ColumnScope.RecurrenceUnitMenuItems(onUnitChange: (RecurrenceUnit) -> Unit, expanded: MutableState<Boolean>) =
    RecurrenceUnitMenuContent(onUnitChange, expanded)(this)

/**
 * Date dialog's confirm: keeps the picked day (the picker reports UTC midnight) and moves on to
 * the time dialog. With no day picked the dialog stays.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun confirmDatePicker(
    pickerState: DatePickerState,
    pendingDate: MutableState<LocalDate?>,
    showDatePicker: MutableState<Boolean>,
    showTimePicker: MutableState<Boolean>,
) {
    // Reading the millis in UTC keeps the picked calendar day. Converting them in a zone west of
    // UTC would land on the day before.
    val millis = pickerState.selectedDateMillis ?: return
    pendingDate.value = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
    // The date dialog closes before the time dialog opens, so only one shows.
    showDatePicker.value = false
    showTimePicker.value = true
}

/** Time dialog's confirm: the pending day at the picked time in [zone] becomes the due date. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun confirmDueDate(
    timePickerState: TimePickerState,
    zone: ZoneId,
    onDueDateChange: (Instant?) -> Unit,
    pendingDate: MutableState<LocalDate?>,
    showTimePicker: MutableState<Boolean>,
) {
    // Without a pending day nothing changes, and the time dialog stays open.
    val date = pendingDate.value ?: return
    // For example, the pending day at 14:30 in a zone at UTC+2 becomes 12:30 UTC that day. A time
    // that falls in a daylight-saving gap is moved later by the gap's length, as ZonedDateTime
    // does.
    onDueDateChange(LocalDateTime.of(date, LocalTime.of(timePickerState.hour, timePickerState.minute)).atZone(zone).toInstant())
    // Clearing the pending day means a later time confirm needs a fresh date pick.
    pendingDate.value = null
    showTimePicker.value = false
}
