/*
 * Turns task priority and recurrence values into localized display text for Compose, and provides
 * a shared formatter for due-date instants. Each label function maps every enum or preset case to
 * a string resource through a when with no else branch, so a new case without a label stops
 * compilation. recurrenceSummary builds on recurrenceLabel and recurrenceUnitLabel, so all of them
 * must run inside composition.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.model.TaskPriority
import dev.belvovik.eunomia.domain.recurrence.RecurrencePreset
import dev.belvovik.eunomia.domain.recurrence.RecurrenceUnit
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Formats as a medium date with a short time. It converts an Instant using the default zone, which
 * is read once when this top-level value is first initialized, so later zone changes do not affect
 * it.
 */
val dueDateFormatter: DateTimeFormatter = DateTimeFormatter
    .ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
    .withZone(ZoneId.systemDefault())

/**
 * It is marked Composable because stringResource reads the current configuration, so the label
 * follows the active locale and updates when the configuration changes.
 */
@Composable
fun priorityLabel(priority: TaskPriority): String = when (priority) {
    TaskPriority.NONE -> stringResource(R.string.task_priority_none)
    TaskPriority.LOW -> stringResource(R.string.task_priority_low)
    TaskPriority.MEDIUM -> stringResource(R.string.task_priority_medium)
    TaskPriority.HIGH -> stringResource(R.string.task_priority_high)
}

/**
 * Custom carries parameters, so it is matched by type with is, while the other presets are matched
 * by equality.
 */
@Composable
fun recurrenceLabel(preset: RecurrencePreset): String = when (preset) {
    RecurrencePreset.None -> stringResource(R.string.task_edit_recurrence_none)
    RecurrencePreset.Daily -> stringResource(R.string.task_edit_recurrence_daily)
    RecurrencePreset.Weekdays -> stringResource(R.string.task_edit_recurrence_weekdays)
    RecurrencePreset.Weekly -> stringResource(R.string.task_edit_recurrence_weekly)
    RecurrencePreset.Monthly -> stringResource(R.string.task_edit_recurrence_monthly)
    RecurrencePreset.Yearly -> stringResource(R.string.task_edit_recurrence_yearly)
    is RecurrencePreset.Custom -> stringResource(R.string.task_edit_recurrence_custom)
}

/**
 * recurrenceSummary lowercases this result before putting it after the interval in the custom
 * summary.
 */
@Composable
fun recurrenceUnitLabel(unit: RecurrenceUnit): String = when (unit) {
    RecurrenceUnit.DAYS -> stringResource(R.string.task_edit_recurrence_unit_days)
    RecurrenceUnit.WEEKS -> stringResource(R.string.task_edit_recurrence_unit_weeks)
    RecurrenceUnit.MONTHS -> stringResource(R.string.task_edit_recurrence_unit_months)
}

/** A short human summary of a recurrence rule; custom rules show interval and unit. */
@Composable
fun recurrenceSummary(preset: RecurrencePreset): String = when (preset) {
    is RecurrencePreset.Custom -> stringResource(
        R.string.task_detail_recurrence_custom_summary,
        preset.interval,
        recurrenceUnitLabel(preset.unit).lowercase(),
    )
    else -> recurrenceLabel(preset)
}
