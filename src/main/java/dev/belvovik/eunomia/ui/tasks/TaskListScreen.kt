/*
 * Draws the task list screen and sends the user's choices back to TaskListViewModel.
 * TaskListScreen collects uiState and syncStatus, then builds a scaffold with a top bar, an add
 * button, and a column holding the banners, filter rows and the list. Filter chips only report the
 * chosen category, priority or show-completed value to the view model. The list draws whatever
 * rows the next uiState holds. The system dark-theme flag is read once and passed to every row,
 * because the color helpers need it to pick each color.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.model.Category
import dev.belvovik.eunomia.domain.model.TaskPriority
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.ui.theme.toComposeColor

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskListScreen(
    viewModel: TaskListViewModel,
    onAddTask: () -> Unit,
    onTaskClick: (Task) -> Unit,
    onManageCategories: () -> Unit,
    onOpenCalendar: () -> Unit,
    onOpenLocations: () -> Unit,
    isSignedIn: Boolean,
    onSignIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Each collection runs only while the lifecycle is at least STARTED, so flow updates are not
    // collected while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val syncStatus by viewModel.syncStatus.collectAsStateWithLifecycle()
    // This flag is read once here and passed down, so the chips, headers and task rows all use the
    // same light or dark color variant.
    val darkTheme = isSystemInDarkTheme()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    TextButton(onClick = onOpenCalendar) { Text(stringResource(R.string.calendar_title)) }
                    TextButton(onClick = onOpenLocations) { Text(stringResource(R.string.tasks_view_locations)) }
                    TextButton(onClick = onManageCategories) { Text(stringResource(R.string.categories_title)) }
                    if (isSignedIn) {
                        TextButton(onClick = onSignOut) { Text(stringResource(R.string.action_sign_out)) }
                    } else {
                        TextButton(onClick = onSignIn) { Text(stringResource(R.string.action_sign_in_to_sync)) }
                    }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddTask) {
                Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.tasks_add_task))
            }
        },
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding),
        ) {
            // The banner gets the status together with a tap handler, and a tap on it calls
            // retrySync.
            SyncStatusBanner(status = syncStatus, onClick = { viewModel.retrySync() })
            ReminderReliabilityBanner()
            // With no categories, the whole row is skipped, including its "All" chip.
            // selectedCategoryId is then never shown, even if it is set.
            if (uiState.categories.isNotEmpty()) {
                CategoryFilterRow(
                    categories = uiState.categories,
                    selectedCategoryId = uiState.selectedCategoryId,
                    darkTheme = darkTheme,
                    onSelectCategory = { id -> viewModel.selectCategory(id) },
                )
            }
            PriorityFilterRow(
                selectedPriority = uiState.selectedPriority,
                darkTheme = darkTheme,
                onSelectPriority = { p -> viewModel.selectPriority(p) },
            )
            ShowCompletedToggle(
                showCompleted = uiState.showCompleted,
                onToggle = { v -> viewModel.setShowCompleted(v) },
            )
            // When rows is empty, the empty-state message takes the place of the list.
            if (uiState.rows.isEmpty()) {
                EmptyState(Modifier.fillMaxSize())
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Header keys get a "header:" prefix so they cannot match a task id. For
                    // example, category "work" gives "header:work", and the null category gives
                    // "header:uncategorized". LazyColumn throws when two items share a key, so
                    // rows must hold each task once and each category header once.
                    items(items = uiState.rows, key = { row ->
                        when (row) {
                            is TaskListRow.GroupHeader -> "header:${row.category?.id ?: "uncategorized"}"
                            is TaskListRow.TaskItem -> row.task.id
                        }
                    }) { row ->
                        when (row) {
                            is TaskListRow.GroupHeader ->
                                GroupHeaderRow(category = row.category, darkTheme = darkTheme)
                            is TaskListRow.TaskItem ->
                                TaskRow(
                                    task = row.task,
                                    darkTheme = darkTheme,
                                    onToggleCompleted = { viewModel.toggleCompleted(row.task) },
                                    onClick = { onTaskClick(row.task) },
                                )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one chip per category after an "All" chip. A chip is selected when its id equals
 * selectedCategoryId, and null selects "All". Tapping a chip that is already selected sends the
 * same id again, so it does not clear the filter. Only "All" sends null.
 */
@Composable
private fun CategoryFilterRow(
    categories: List<Category>,
    selectedCategoryId: String?,
    darkTheme: Boolean,
    onSelectCategory: (String?) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The "All" chip is a separate leading item, so it stays first and is never part of the
        // keyed category items.
        item {
            FilterChip(
                selected = selectedCategoryId == null,
                onClick = { onSelectCategory(null) },
                label = { Text(stringResource(R.string.tasks_filter_all)) },
            )
        }
        // Keying by category id keeps each chip's state tied to its category when the list
        // changes.
        items(categories, key = { it.id }) { category ->
            FilterChip(
                selected = selectedCategoryId == category.id,
                onClick = { onSelectCategory(category.id) },
                label = { Text(category.name) },
                leadingIcon = {
                    CategoryDot(category.color.toComposeColor(darkTheme = darkTheme))
                },
            )
        }
    }
}

/**
 * Works like the category row, but over the TaskPriority entries. Each chip's label is the raw
 * enum name, not a string resource.
 */
@Composable
private fun PriorityFilterRow(
    selectedPriority: TaskPriority?,
    darkTheme: Boolean,
    onSelectPriority: (TaskPriority?) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A null selectedPriority marks this chip as selected.
        item {
            FilterChip(
                selected = selectedPriority == null,
                onClick = { onSelectPriority(null) },
                label = { Text(stringResource(R.string.tasks_filter_any_priority)) },
            )
        }
        // NONE is left out: the "All" chip above sends null, which clears the priority filter.
        items(TaskPriority.entries.filter { it != TaskPriority.NONE }, key = { it.name }) { priority ->
            FilterChip(
                selected = selectedPriority == priority,
                onClick = { onSelectPriority(priority) },
                label = { Text(priority.name) },
                leadingIcon = {
                    (priority.toComposeColor(darkTheme = darkTheme))?.let { color ->
                        CategoryDot(color)
                    }
                },
            )
        }
    }
}

/**
 * Holds no state of its own. Each tap sends the opposite of the current value, so true becomes
 * false, and the chip changes only after the caller passes the new value back.
 */
@Composable
private fun ShowCompletedToggle(
    showCompleted: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        FilterChip(
            selected = showCompleted,
            onClick = { onToggle(!showCompleted) },
            label = { Text(stringResource(R.string.tasks_filter_show_completed)) },
        )
    }
}

/**
 * Draws a divider and then a label for one category group. A null category stands for tasks
 * without a category: it shows the "uncategorized" string in onSurfaceVariant.
 */
@Composable
internal fun GroupHeaderRow(
    category: Category?,
    darkTheme: Boolean,
) {
    Column {
        HorizontalDivider()
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column {
                val label = category?.name ?: stringResource(R.string.tasks_uncategorized)
                // With no category this is null, and the Text below falls back to the theme color.
                val color = category?.color?.toComposeColor(darkTheme = darkTheme)
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelLarge,
                    color = color ?: MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * A 10 dp filled circle. It is used as the color marker for both categories and priorities.
 */
@Composable
fun CategoryDot(color: Color) {
    Box(
        modifier =
            Modifier
                .size(10.dp)
                .background(color = color, shape = CircleShape),
    )
}

/**
 * The caller's modifier sets the size. Here it fills the remaining space, so the message is
 * centered in the area the list would use.
 */
@Composable
private fun EmptyState(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Text(stringResource(R.string.tasks_empty_state))
    }
}

/**
 * Draws one task as a clickable list item. A priority dot appears only when the priority's color
 * is not null. The title is struck through once the task is completed. Notes show as a second line
 * only when they are not null.
 */
@Composable
internal fun TaskRow(
    task: Task,
    darkTheme: Boolean,
    onToggleCompleted: () -> Unit,
    onClick: () -> Unit,
) {
    // The clickable modifier covers the whole item, so a tap outside the checkbox opens the task
    // through onClick.
    ListItem(
        headlineContent = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                (task.priority.toComposeColor(darkTheme = darkTheme))?.let { color ->
                    CategoryDot(color)
                }
                // The strike-through follows task.completed, so it updates only when a new Task
                // with the changed flag arrives.
                Text(
                    text = task.title,
                    textDecoration = if (task.completed) TextDecoration.LineThrough else null,
                )
            }
        },
        modifier = Modifier.clickable(onClick = onClick),
        supportingContent =
            task.notes?.let {
                {
                    // When notes is null, supportingContent is null rather than an empty Text, so
                    // the item keeps its one-line layout.
                    Text(text = it)
                }
            },
        leadingContent = {
            Checkbox(
                checked = task.completed,
                onCheckedChange = { onToggleCompleted() },
            )
        },
    )
}
