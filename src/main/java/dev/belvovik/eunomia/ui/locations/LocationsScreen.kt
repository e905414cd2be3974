/*
 * Draws the locations list. The screen collects the view model's UI state and arrival-alerts
 * state, then passes them, a permission launcher and id-taking navigation callbacks to
 * LocationsListContent, which builds the LazyColumn rows. The row helpers wrap their arguments in
 * item classes and invoke them. The card, header and task-row composables draw what a row shows. A
 * permission answer flows back into LocationsViewModel.onPermissionResult, which starts a fix or
 * records a denial. The resulting PositionState decides which text and button the where-you-are
 * card offers.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddTask
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.arrival.ArrivalAlertsState
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.ui.tasks.priorityLabel

/** Saved places with their open tasks and distances, where you are, and the arrival alerts card. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationsScreen(
    viewModel: LocationsViewModel,
    onBack: () -> Unit,
    onAddLocation: () -> Unit,
    onEditLocation: (String) -> Unit,
    onOpenTask: (String) -> Unit,
    onCreateTask: (String) -> Unit,
) {
    // Passed on as a State object rather than its value, so whoever reads .value later sees the
    // current UI state.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    // Same for the arrival-alerts state. Both collections pause while the lifecycle is below
    // STARTED, the default of collectAsStateWithLifecycle.
    val arrivalAlerts = viewModel.arrivalAlertsState.collectAsStateWithLifecycle()
    // The permission answer goes to onPermissionResult. Granted starts locate(), and denied sets
    // PositionState.PermissionDenied straight away without asking the provider.
    val requestPermission = rememberLocationPermissionRequest(viewModel::onPermissionResult)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.locations_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Back arrow icon of the top bar
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.task_edit_back)
                        )
                    }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddLocation) {
                // Add icon for creating a location
                Icon(
                    Icons.Filled.Add,
                    contentDescription = stringResource(R.string.locations_add)
                )
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // sections holds one entry per undeleted saved place, so this shows once data has
            // arrived and no such place exists. The isLoading check keeps it hidden before then.
            // The list below is still composed under it.
            if (!state.value.isLoading && state.value.sections.isEmpty()) {
                Text(stringResource(R.string.locations_empty_state), modifier = Modifier.padding(16.dp))
            }
            // The screen's callbacks take ids, so each lambda passes on only the id of the
            // location or task that its row hands back.
            LazyColumn(
                Modifier.fillMaxSize(),
                content = LocationsListContent(
                    state,
                    requestPermission,
                    viewModel,
                    arrivalAlerts,
                    { onEditLocation(it.id) },
                    { onOpenTask(it.id) },
                    { onCreateTask(it.id) },
                ),
            )
        }
    }
}

// The list's rows, each drawn by its item class.

@Composable
internal fun LazyItemScope.HereCardContent(state: LocationsUiState, onRequestPermission: () -> Unit, viewModel: LocationsViewModel) =
    with(WhereYouAreItem(rememberUpdatedState(state), onRequestPermission, viewModel)) { invoke() }

/**
 * rememberUpdatedState gives the item a State that is refreshed on each recomposition, so the item
 * reads the newest alerts state even if it keeps that object across recompositions.
 */
@Composable
internal fun LazyItemScope.ArrivalAlertsContent(viewModel: LocationsViewModel, alertsState: ArrivalAlertsState) =
    with(ArrivalAlertsItem(viewModel, rememberUpdatedState(alertsState))) { invoke() }

/**
 * Unlike the two helpers above, the section is passed directly rather than through
 * rememberUpdatedState.
 */
@Composable
internal fun LazyItemScope.SectionHeaderContent(section: LocationSection, onEdit: (SavedLocation) -> Unit, onCreateTask: (SavedLocation) -> Unit) =
    with(LocationHeaderItem(section, onEdit, onCreateTask)) { invoke() }

/**
 * Reuses the list-based task item by wrapping the single task in a one-element list and drawing
 * index 0.
 */
@Composable
internal fun LazyItemScope.OpenTaskItem(task: Task, viewModel: LocationsViewModel, onTaskClick: (Task) -> Unit) =
    with(LocationTaskItem(listOf(task), viewModel, onTaskClick)) { invoke(0) }

/** "Where you are": asks for the position, then names the places you are at and the nearest other. */
@Composable
internal fun WhereYouAreCard(state: LocationsUiState, onButtonClick: () -> Unit) {
    // Read here during composition because a CompositionLocal can't be read inside an onClick
    // lambda. The LocationOff button needs it.
    val context = LocalContext.current
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The weighted title takes the spare width, which pushes the refresh button to the
            // row's end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.locations_here_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                // Refresh appears only after a fix. The other states offer their own button in the
                // body below.
                if (state.position is PositionState.Located) {
                    IconButton(onClick = onButtonClick) {
                        // Refresh icon for the current location
                        Icon(
                            Icons.Filled.Refresh,
                            contentDescription = stringResource(R.string.locations_here_refresh)
                        )
                    }
                }
            }
            when (val position = state.position) {
                // Here, and after a denial or a failed fix, the button calls onButtonClick, so one
                // callback both asks the first time and retries.
                PositionState.NotRequested -> {
                    Text(stringResource(R.string.locations_here_intro))
                    TextButton(onClick = onButtonClick) { Text(stringResource(R.string.locations_here_check)) }
                }
                PositionState.Locating -> Text(stringResource(R.string.locations_here_locating))
                PositionState.PermissionDenied -> {
                    Text(stringResource(R.string.locations_permission_denied))
                    TextButton(onClick = onButtonClick) { Text(stringResource(R.string.locations_permission_allow)) }
                }
                // This button skips onButtonClick and opens the device's location settings
                // instead.
                PositionState.LocationOff -> {
                    Text(stringResource(R.string.locations_location_off))
                    TextButton(onClick = { openLocationSettings(context) }) { Text(stringResource(R.string.locations_turn_on_location)) }
                }
                PositionState.Unavailable -> {
                    Text(stringResource(R.string.locations_unavailable))
                    TextButton(onClick = onButtonClick) { Text(stringResource(R.string.locations_try_again)) }
                }
                is PositionState.Located -> {
                    // An empty hereSections gives the nowhere text. Otherwise the names are joined
                    // with joinToString's default ", ", so Home and Gym become "Home, Gym".
                    val here = state.hereSections
                    Text(
                        if (here.isEmpty()) stringResource(R.string.locations_here_nowhere)
                        else stringResource(R.string.locations_here_at, here.joinToString { it.location.name }),
                    )
                    // Without a nearest other place this line is left out.
                    state.nearestElsewhere?.let {
                        Text(stringResource(R.string.locations_here_nearest, it.location.name, formatDistance(it.distanceMeters!!)))
                    }
                    // Shown only when the fix carried an accuracy.
                    position.accuracyMeters?.let {
                        Text(stringResource(R.string.locations_here_accuracy, formatDistance(it)), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/** A place's header: name, radius, distance or "here", edit and add-task buttons. */
@Composable
internal fun LocationHeader(section: LocationSection, onEditLocation: () -> Unit, onCreateTask: () -> Unit) {
    // The weighted column takes whatever width the two icon buttons leave.
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(section.location.name, style = MaterialTheme.typography.titleMedium)
            val radius = stringResource(R.string.locations_section_radius, formatDistance(section.location.radiusMeters))
            // Being at the place wins over a distance. Without a fix, distanceMeters is null (see
            // buildSections), so where is null and listOfNotNull leaves only the radius. With a
            // distance, the line reads distance, then " · ", then radius.
            val where = when {
                section.isHere -> stringResource(R.string.locations_section_here)
                section.distanceMeters != null -> stringResource(R.string.locations_section_distance, formatDistance(section.distanceMeters))
                else -> null
            }
            Text(listOfNotNull(where, radius).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        }
        IconButton(onClick = onCreateTask) {
            Icon(Icons.Filled.AddTask, contentDescription = stringResource(R.string.tasks_add_task))
        }
        IconButton(onClick = onEditLocation) {
            // Edit icon of a location entry
            Icon(
                Icons.Filled.Edit,
                contentDescription = stringResource(R.string.locations_edit_location)
            )
        }
    }
}

/** An open task under its place: completion checkbox, title and priority. */
@Composable
internal fun LocationTaskRow(task: Task, onToggleCompleted: () -> Unit, onTaskClick: () -> Unit) {
    // The whole row opens the task. The checkbox handles its own taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onTaskClick).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The checkbox shows the task's stored flag. A change goes through the
        // TaskCompletionToggle built around onToggleCompleted.
        Checkbox(checked = task.completed, onCheckedChange = TaskCompletionToggle(onToggleCompleted))
        Text(task.title, modifier = Modifier.weight(1f))
        Text(priorityLabel(task.priority), style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(end = 16.dp))
    }
}
