/*
 * Shows the form for adding or editing a saved location and turns each user action into a call on
 * LocationEditViewModel. Data moves one way: the view model's uiState is collected as Compose
 * state, every field and button is drawn from that snapshot, and edits, location fixes, map pins
 * and radius steps go back as view model calls. The screen never navigates by itself; it calls
 * onDone only once the state reports that the location was saved or deleted. FixFeedbackText turns
 * the outcome of the last fix into a message with recovery buttons, and RadiusField maps the
 * stored radius in meters onto stops of a slider.
 */
package dev.belvovik.eunomia.ui.locations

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
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.domain.location.RadiusSteps
import kotlin.math.roundToInt

/** Add/edit location form: name, coordinates, radius. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationEditScreen(
    viewModel: LocationEditViewModel,
    onDone: () -> Unit,
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // One permission request, whose result goes to viewModel.onPermissionResult, serves both the
    // locate button and the "allow" button in FixFeedbackText.
    val requestPermission = rememberLocationPermissionRequest(viewModel::onPermissionResult)
    val context = LocalContext.current

    // Leave the screen once saved or deleted.
    LaunchedEffect(state.isSaved, state.isDeleted) {
        // The effect restarts whenever either flag changes, so onDone runs after the view model
        // sets either one to true, whatever happened on this screen before.
        if (state.isSaved || state.isDeleted) onDone()
    }

    // Whether the map picker is shown; survives rotation and process death.
    var showMap by rememberSaveable { mutableStateOf(false) }

    // The effect and the saved showMap flag are declared above this return, so they are composed
    // on loading frames as well: a save or delete is still acted on, and showMap keeps its slot in
    // composition.
    if (state.isLoading) return // nothing to show while loading

    // The picker is composed alongside the Scaffold, not in place of it. Dismissing only resets
    // showMap, while applying first passes the chosen point and radius to the view model.
    if (showMap) {
        LocationMapPicker(
            initialPoint = state.point,
            initialRadius = state.radiusMeters,
            onDismiss = { showMap = false },
            onApply = { point, radius ->
                viewModel.applyMapPin(point, radius)
                showMap = false
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { LocationEditTitle(state) },
                navigationIcon = { LocationEditNavigationIcon(onDone) },
                actions = { LocationEditActions(viewModel, state) },
            )
        },
    ) { innerPadding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The field shows the view model's name, not local text, so every keystroke goes
            // through updateName and comes back in uiState before it appears.
            OutlinedTextField(
                value = state.name,
                onValueChange = { viewModel.updateName(it) },
                label = { Text(stringResource(R.string.location_edit_field_name)) },
                singleLine = true,
                isError = state.nameError,
                supportingText = { NameSupportingText(state) },
                modifier = Modifier.fillMaxWidth(),
            )

            // Coordinates: typed or pasted, or filled by a location fix.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The raw text is kept in coordinatesText, apart from state.point, so the text can
                // be shown as typed while the maps button below appears only while state.point is
                // non-null.
                OutlinedTextField(
                    value = state.coordinatesText,
                    onValueChange = { viewModel.updateCoordinates(it) },
                    label = { Text(stringResource(R.string.location_edit_field_coordinates)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    isError = state.coordinatesError,
                    supportingText = { CoordinatesSupportingText(state) },
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With the permission held the fix starts at once, otherwise it is asked for
                    // first. The button is disabled while a fix is running, so a second request
                    // can't start.
                    OutlinedButton(
                        onClick = UseCurrentLocationClick(viewModel, requestPermission),
                        enabled = !state.isLocating,
                        content = { LocateButtonContent(state) },
                    )
                    // The point opened in an external map app.
                    state.point?.let { point ->
                        val noMapsApp = stringResource(R.string.location_edit_no_maps_app)
                        // The "no maps app" text is resolved here because stringResource can only
                        // be called during composition, not inside a click. rememberUpdatedState
                        // refreshes its holder on every composition, so the handler can read the
                        // current uiState when clicked rather than the snapshot it was built with.
                        TextButton(
                            onClick = OpenInMapsClick(context, point, noMapsApp, rememberUpdatedState(state)),
                            content = { Icon(Icons.Default.Explore, contentDescription = null) },
                        )
                    }
                }
                // The settings callbacks capture the composition's context, which is needed to
                // start the settings screens.
                FixFeedbackText(
                    isLocating = state.isLocating,
                    feedback = state.fixFeedback,
                    onRequestPermission = requestPermission,
                    onOpenAppSettings = { openAppSettings(context) },
                    onOpenLocationSettings = { openLocationSettings(context) },
                )
            }

            // Like the locate button, this button is disabled while a fix runs, so the picker
            // cannot be opened mid-fix.
            OutlinedButton(
                onClick = { showMap = true },
                enabled = !state.isLocating,
                modifier = Modifier.fillMaxWidth(),
                content = { Text(stringResource(R.string.location_map_choose)) },
            )

            // The radius goes down in meters, but changes come back as a step index, which
            // selectRadiusStep receives.
            RadiusField(
                radiusMeters = state.radiusMeters,
                onSelectStep = viewModel::selectRadiusStep,
            )

            // Saving does not leave the screen here; leaving happens only through the isSaved
            // effect above.
            Button(
                onClick = { viewModel.save() },
                modifier = Modifier.fillMaxWidth(),
                content = { Text(stringResource(R.string.location_edit_save)) },
            )
        }
    }
}

/** Feedback on the last location fix, or on why there is none. */
@Composable
private fun FixFeedbackText(
    isLocating: Boolean,
    feedback: FixFeedback?,
    onRequestPermission: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onOpenLocationSettings: () -> Unit,
) {
    // Branch order matters: a running fix hides any earlier feedback. A null feedback matches no
    // branch and draws nothing. Found is matched by type because it carries data, and the other
    // three outcomes are compared with ==.
    when {
        isLocating -> {
            Text(
                text = stringResource(R.string.location_edit_locating),
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Without an accuracy the generic "found" text is shown; with one, the accuracy is
        // formatted through formatDistance into the message.
        feedback is FixFeedback.Found -> {
            val text =
                feedback.accuracyMeters?.let { accuracy ->
                    stringResource(R.string.location_edit_fix_accuracy, formatDistance(accuracy))
                } ?: stringResource(R.string.location_edit_fix_found)
            Text(
                text = text,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }

        // Denied permission offers two ways out: asking again through the same request used by the
        // locate button, or opening this app's system settings page.
        feedback == FixFeedback.PermissionDenied -> {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = stringResource(R.string.locations_permission_denied),
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(onClick = onRequestPermission, content = { Text(stringResource(R.string.locations_permission_allow)) })
                    TextButton(onClick = onOpenAppSettings, content = { Text(stringResource(R.string.locations_open_app_settings)) })
                }
            }
        }

        // With location services off, the only action offered opens the device's location
        // settings.
        feedback == FixFeedback.LocationOff -> {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = stringResource(R.string.locations_location_off),
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(
                    onClick = onOpenLocationSettings,
                    content = { Text(stringResource(R.string.locations_turn_on_location)) },
                )
            }
        }

        // Unlike the other outcomes, this one is drawn in the error color and offers no action.
        feedback == FixFeedback.Unavailable -> {
            Text(
                text = stringResource(R.string.locations_unavailable),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * Lets the user pick a radius from RadiusSteps.meters, with the slider working in list indices
 * rather than meters. With five entries the range is 0f..4f and steps is 3, so the stops are 0, 1,
 * 2, 3 and 4. The list must hold at least two entries, or steps would be negative.
 */
@Composable
fun RadiusField(radiusMeters: Int, onSelectStep: (Int) -> Unit) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The label shows the stored radiusMeters itself, so a radius that is not one of the steps
        // is shown exactly while the slider sits at the nearest stop.
        Text(
            text = stringResource(R.string.location_edit_radius_label, formatDistance(radiusMeters)),
            style = MaterialTheme.typography.labelLarge,
        )
        // A drag value is rounded to the nearest index, so 2.6f selects step 3. The change lambda
        // is remembered per onSelectStep, so the Slider gets the same instance across
        // recompositions until the callback changes.
        Slider(
            value = RadiusSteps.nearestIndex(radiusMeters).toFloat(),
            onValueChange = remember(onSelectStep) { { onSelectStep(it.roundToInt()) } },
            valueRange = 0f..RadiusSteps.meters.lastIndex.toFloat(),
            steps = RadiusSteps.meters.size - 2, // the interior stops only; endpoints are the range
        )
        Text(
            text = stringResource(R.string.location_edit_radius_help),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
