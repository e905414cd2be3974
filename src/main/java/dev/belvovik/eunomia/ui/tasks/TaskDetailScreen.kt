/*
 * Renders one task's read-only detail from the view model's state stream. Navigation actions leave
 * through the callback parameters, while completion toggles go back into the view model, whose
 * next emission redraws the screen. TaskDetailScreen handles the not-found and loading cases
 * first, then lays out each field through DetailField. For a top-level task it appends
 * SubtasksSection. The single uiState.isSubtask flag decides both whether the parent link appears
 * and whether the subtasks section appears, so one screen shows one or the other, never both.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.recurrence.RecurrencePreset
import dev.belvovik.eunomia.ui.theme.toComposeColor

/**
 * The read-only detail of a task: its notes, category, location, priority, due date, and
 * recurrence, plus — for a top-level task — its subtasks. The checkbox completes the task from here
 * without opening the editor; [onEdit] opens the editor. [onSubtaskClick] opens a subtask's own
 * detail; [onParentClick] opens the parent's detail from a subtask.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskDetailScreen(
    viewModel: TaskDetailViewModel,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onAddSubtask: () -> Unit,
    onSubtaskClick: (Task) -> Unit,
    onParentClick: (Task) -> Unit,
) {
    // Each new emission recomposes the screen, and collection pauses while the lifecycle is below
    // its active state, so toggles made elsewhere appear when the screen returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Read once per composition and passed to both toComposeColor calls, so category and priority
    // dots follow the system theme.
    val isDark = isSystemInDarkTheme()

    // A task that can't be found can't be shown — go back rather than leave an empty screen.
    LaunchedEffect(uiState.notFound) {
        // Keyed on the flag, so onBack runs only when notFound changes to true, not on every
        // recomposition. This effect sits above the early return below so it still runs while task
        // is null; moving it under that return would stop a missing task from ever navigating
        // back.
        if (uiState.notFound) onBack()
    }

    // While loading, or until the task resolves, there is nothing to show.
    val task = uiState.task
    // Returning from a composable emits nothing, so no Scaffold or top bar is shown during
    // loading.
    if (uiState.isLoading || task == null) return

    // The Scaffold padding is applied before verticalScroll to keep content below the top bar. The
    // 16dp padding comes after it, so that margin scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = task.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = stringResource(R.string.task_edit_back),
                        )
                    }
                },
                actions = {
                    IconButton(onClick = onEdit) {
                        Icon(
                            painter = painterResource(R.drawable.ic_edit),
                            contentDescription = stringResource(R.string.task_detail_edit),
                        )
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Title with a completion toggle; a completed task's title is struck through. The
            // checkbox toggles completion directly, without opening the editor.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The new checked value is ignored; toggleCompleted flips the state, and the box
                // redraws only when uiState emits the updated task.
                Checkbox(checked = task.completed, onCheckedChange = { viewModel.toggleCompleted() })
                Text(
                    text = task.title,
                    style = MaterialTheme.typography.headlineSmall,
                    textDecoration = if (task.completed) TextDecoration.LineThrough else null,
                )
            }

            // Parent link, shown only on a subtask whose parent resolved; tapping it opens the
            // parent.
            if (uiState.isSubtask) {
                // When isSubtask is true but parentTask is null, no parent field is shown.
                uiState.parentTask?.let { parent ->
                    DetailField(
                        label = stringResource(R.string.task_detail_parent_label),
                        value = parent.title,
                        modifier = Modifier.clickable { onParentClick(parent) },
                    )
                }
            }

            // Null, empty and whitespace-only notes all skip the field entirely.
            task.notes?.takeIf { it.isNotBlank() }?.let { notes ->
                DetailField(label = stringResource(R.string.task_detail_notes_label), value = notes)
            }

            // The let returns the Unit from DetailField, which is non-null, so the run branch
            // below runs only when category is null.
            uiState.category?.let { category ->
                DetailField(
                    label = stringResource(R.string.task_edit_category_label),
                    value = category.name,
                    leading = { CategoryDot(category.color.toComposeColor(isDark)) },
                )
            } ?: run {
                // Unlike location, a missing category still shows the field, filled with the
                // "none" string.
                DetailField(
                    label = stringResource(R.string.task_edit_category_label),
                    value = stringResource(R.string.task_edit_category_none),
                )
            }

            // A null location omits the field entirely.
            uiState.location?.let { location ->
                DetailField(
                    label = stringResource(R.string.task_edit_location_label),
                    value = location.name,
                    leading = {
                        Icon(
                            painter = painterResource(R.drawable.ic_location_pin),
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    },
                )
            }

            // The color is nullable. When it is null, leading is null, no dot is drawn, and the
            // value text sits at the row's start.
            val priorityColor = task.priority.toComposeColor(isDark)
            DetailField(
                label = stringResource(R.string.task_edit_priority_label),
                value = priorityLabel(task.priority),
                leading = priorityColor?.let { { CategoryDot(it) } },
            )

            // A null due date falls back to the "none" string instead of hiding the field.
            val dueText = task.dueDate?.let { dueDateFormatter.format(it) }
                ?: stringResource(R.string.task_edit_due_date_none)
            DetailField(label = stringResource(R.string.task_edit_due_date_label), value = dueText)

            // The field appears only when a rule exists. The stored rule is mapped to a
            // RecurrencePreset first, and recurrenceSummary turns that preset into text.
            task.recurrenceRule?.let { rule ->
                DetailField(
                    label = stringResource(R.string.task_edit_recurrence_label),
                    value = recurrenceSummary(RecurrencePreset.fromRule(rule)),
                )
            }

            // Subtasks are offered only on a top-level task.
            if (!uiState.isSubtask) {
                HorizontalDivider()
                // The function reference receives the tapped subtask, so the view model toggles
                // that child rather than the task shown at the top.
                SubtasksSection(
                    subtasks = uiState.subtasks,
                    onAddSubtask = onAddSubtask,
                    onSubtaskClick = onSubtaskClick,
                    onToggleSubtaskCompleted = viewModel::toggleSubtaskCompleted,
                )
            }
        }
    }
}

/** A labeled, read-only field: a small caption above its value, with optional leading content. */
@Composable
private fun DetailField(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
) {
    // The caller's modifier wraps the whole column, so the parent link's click target covers both
    // the caption and the value.
    Column(modifier = modifier) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // With no leading content the Row holds only the value; spacedBy adds space only
            // between children, so no gap is left before the text.
            leading?.invoke()
            Text(text = value, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

/**
 * The subtasks checklist: a header with the count and an Add Subtask button, then each subtask as
 * a row you can tap to open its detail and tick off.
 */
@Composable
private fun SubtasksSection(
    subtasks: List<Task>,
    onAddSubtask: () -> Unit,
    onSubtaskClick: (Task) -> Unit,
    onToggleSubtaskCompleted: (Task) -> Unit,
) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The count fills the format argument, for example three subtasks passes 3, and it is
            // re-read on every recomposition.
            Text(
                text = stringResource(R.string.task_detail_subtasks_header, subtasks.size),
                style = MaterialTheme.typography.titleMedium,
            )
            TextButton(onClick = onAddSubtask) {
                Text(text = stringResource(R.string.task_detail_add_subtask))
            }
        }
        // An empty list shows placeholder text, but the header and the Add Subtask button above
        // still appear.
        if (subtasks.isEmpty()) {
            Text(
                text = stringResource(R.string.task_detail_no_subtasks),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // Each row's click handler and checkbox capture that row's own subtask, so a tap or
            // tick targets the matching item in list order.
            subtasks.forEach { subtask ->
                // The row opens the subtask's own detail; the checkbox toggles its completion.
                ListItem(
                    modifier = Modifier.clickable { onSubtaskClick(subtask) },
                    leadingContent = {
                        Checkbox(
                            checked = subtask.completed,
                            onCheckedChange = { onToggleSubtaskCompleted(subtask) },
                        )
                    },
                    headlineContent = {
                        Text(
                            text = subtask.title,
                            textDecoration = if (subtask.completed) TextDecoration.LineThrough else null,
                        )
                    },
                )
            }
        }
    }
}
