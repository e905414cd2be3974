/*
 * Renders the arrival-alerts card: a switch whose "on" action runs a chain of permission steps
 * before the feature is enabled. Precise location comes first, then an explanation dialog and the
 * background location prompt, then the notification prompt where it can be asked. Each step ends
 * in `onEnabledChange(true)` plus `onRecheck()`, or records in `blockedBy` the step that was
 * refused. `state.enabled` and `state.readiness` come from the caller, so the card only changes
 * after a callback and a recheck. A `when` then shows exactly one status: a blocked, off, paused
 * or watching message.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.arrival.ArrivalAlertsState
import dev.belvovik.eunomia.arrival.ArrivalPermissions
import dev.belvovik.eunomia.arrival.ArrivalReadiness
import dev.belvovik.eunomia.arrival.GeofenceBackend
import dev.belvovik.eunomia.domain.location.ARRIVAL_FENCE_CAP

/**
 * The "alert me when I arrive somewhere" card on the Locations screen — the one
 * place the user turns the feature on, grants the permissions it needs, and
 * sees what still keeps it from working.
 *
 * The blocked explanation remembers *which* prerequisite a refused permission
 * leaves behind; only enabling ever produces it.
 */
@Composable
fun ArrivalAlertsCard(
    state: ArrivalAlertsState,
    onEnabledChange: (Boolean) -> Unit,
    onRecheck: () -> Unit,
) {
    // Captured by the launcher callbacks and the local step functions below, which run permission
    // checks and start Settings activities with it.
    val context = LocalContext.current
    // The system's label for the background location option, with a fallback
    // when it can't be read.
    val allTheTime = ArrivalPermissions.backgroundOptionLabel(context)
        ?: stringResource(R.string.arrival_background_option_fallback)

    // Held with plain `remember`, so an open dialog does not survive activity recreation, while
    // `blockedBy` below does, through `rememberSaveable`.
    var showBackgroundExplanation by remember { mutableStateOf(false) }
    // Which prerequisite a refused permission left behind; only enabling sets it.
    var blockedBy by rememberSaveable { mutableStateOf<ArrivalReadiness?>(null) }

    // Coming back from Settings or a permission prompt resumes the screen: look again.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        onRecheck()
    }

    // Launchers are registered during composition, so they are created on every pass before any
    // step function can call `launch` on them.
    val notificationPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        // Granted or not, the toggle is on: a denied POST_NOTIFICATIONS is a real
        // state to show, not a reason to turn arrival alerts off.
        onEnabledChange(true)
        onRecheck()
    }

    // This is the last step of the chain. On a device where the notification permission cannot be
    // requested, it enables and rechecks at once instead of prompting.
    fun finishEnabling() {
        if (ArrivalPermissions.canRequestNotificationPermission(context)) {
            notificationPermission.launch("android.permission.POST_NOTIFICATIONS")
        } else {
            onEnabledChange(true)
            onRecheck()
        }
    }

    // On a refusal, `onEnabledChange` is never called, so the switch stays off and the `when`
    // below picks the background blocked message.
    val backgroundPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            finishEnabling()
        } else {
            blockedBy = ArrivalReadiness.NEEDS_BACKGROUND_LOCATION
        }
    }

    /**
     * Move to the background half, unless it is already granted; otherwise the
     * explanation dialog comes before the permission prompt.
     */
    fun askForBackground() {
        // If the permission is already granted, the dialog and the prompt are skipped and the
        // chain goes straight to the notification step.
        if (ArrivalPermissions.hasBackgroundLocation(context)) {
            finishEnabling()
        } else {
            showBackgroundExplanation = true
        }
    }

    // Success is judged only by FINE. A user who grants only COARSE (approximate) is treated as
    // refusing and lands on `NEEDS_PRECISE_LOCATION`.
    val precisePermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        if (grants["android.permission.ACCESS_FINE_LOCATION"] == true) {
            askForBackground()
        } else {
            blockedBy = ArrivalReadiness.NEEDS_PRECISE_LOCATION
        }
    }

    /** Start the foreground half: prove precise location first, then the background half. */
    fun startEnabling() {
        // Clears a blocked message left by an earlier attempt, so a new attempt starts with no
        // stale explanation on screen.
        blockedBy = null
        if (ArrivalPermissions.hasPreciseLocation(context)) {
            askForBackground()
        } else {
            // FINE and COARSE are requested together because newer Android versions reject a
            // fine-only request. The user can then choose approximate, which the callback above
            // counts as a refusal.
            precisePermission.launch(
                arrayOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                ),
            )
        }
    }

    // Only `askForBackground` opens this dialog. Confirm closes it and then launches the system
    // prompt. Dismiss or cancel close it without prompting, so `blockedBy` stays null and the card
    // shows the plain off text.
    if (showBackgroundExplanation) {
        AlertDialog(
            onDismissRequest = { showBackgroundExplanation = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showBackgroundExplanation = false
                        backgroundPermission.launch("android.permission.ACCESS_BACKGROUND_LOCATION")
                    },
                ) { Text(stringResource(R.string.arrival_background_continue)) }
            },
            dismissButton = {
                TextButton(onClick = { showBackgroundExplanation = false }) {
                    Text(stringResource(R.string.arrival_background_cancel))
                }
            },
            title = { Text(stringResource(R.string.arrival_background_title)) },
            text = { Text(stringResource(R.string.arrival_background_body, allTheTime)) },
        )
    }

    // A card with no top padding, only sides and bottom, is assumed to sit below other content on
    // the Locations screen.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Notifications, contentDescription = null)
                Text(
                    text = stringResource(R.string.arrival_title),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                )
                // `checked` follows `state.enabled`, not a local flag. Tapping on does not flip
                // the switch; it only moves once the chain calls `onEnabledChange(true)` and the
                // caller updates the state. Tapping off disables at once and clears any blocked
                // reason.
                Switch(
                    checked = state.enabled,
                    onCheckedChange = { on ->
                        if (on) {
                            startEnabling()
                        } else {
                            blockedBy = null
                            onEnabledChange(false)
                        }
                    },
                )
            }

            when {
                // Order matters because the first matching branch wins. All three off branches
                // come first, so `blockedBy` is only read while disabled. For example, with the
                // feature off and `blockedBy` set to background, the background blocked text
                // shows; once it is enabled, only `state.readiness` decides.
                !state.enabled && blockedBy == ArrivalReadiness.NEEDS_PRECISE_LOCATION -> {
                    BlockedMessage(
                        message = stringResource(R.string.arrival_blocked_precise),
                    )
                }
                !state.enabled && blockedBy == ArrivalReadiness.NEEDS_BACKGROUND_LOCATION -> {
                    BlockedMessage(
                        message = stringResource(R.string.arrival_blocked_background, allTheTime),
                    )
                }
                !state.enabled -> {
                    Text(
                        text = stringResource(R.string.arrival_off_body),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Fix reruns the whole chain from `startEnabling`, because losing precise location
                // also puts the background step back in question.
                state.readiness == ArrivalReadiness.NEEDS_PRECISE_LOCATION -> {
                    PausedMessage(
                        message = stringResource(R.string.arrival_paused_precise),
                        onFix = ::startEnabling,
                        showAppSettings = true,
                    )
                }
                // Fix resumes at the background step, which may show the explanation dialog again
                // before the prompt.
                state.readiness == ArrivalReadiness.NEEDS_BACKGROUND_LOCATION -> {
                    PausedMessage(
                        message = stringResource(R.string.arrival_paused_background, allTheTime),
                        onFix = ::askForBackground,
                        showAppSettings = true,
                    )
                }
                state.readiness == ArrivalReadiness.READY -> {
                    WatchingStatus(state)
                }
                // Fix either prompts, and that callback calls `onEnabledChange(true)` again on an
                // already-enabled feature, or opens the system notification settings. In the
                // second case, the `ON_RESUME` recheck picks up the change on return.
                state.readiness == ArrivalReadiness.NEEDS_NOTIFICATIONS -> {
                    PausedMessage(
                        message = stringResource(R.string.arrival_paused_notifications),
                        onFix = {
                            if (ArrivalPermissions.canRequestNotificationPermission(context)) {
                                notificationPermission.launch("android.permission.POST_NOTIFICATIONS")
                            } else {
                                context.startActivity(
                                    ArrivalPermissions.notificationSettingsIntent(context),
                                )
                            }
                        },
                    )
                }
                // The message wording depends on the geofence backend. The fix button gets its own
                // label in place of the default fix text.
                state.readiness == ArrivalReadiness.LOCATION_OFF -> {
                    PausedMessage(
                        message = stringResource(
                            if (state.backend == GeofenceBackend.PLAY_SERVICES) {
                                R.string.arrival_paused_location_off_play
                            } else {
                                R.string.arrival_paused_location_off
                            },
                        ),
                        onFix = { openLocationSettings(context) },
                        fixLabel = stringResource(R.string.locations_turn_on_location),
                    )
                }
            }
        }
    }
}

@Composable
private fun WatchingStatus(state: ArrivalAlertsState) {
    // Zero watched uses a separate string instead of the plural form. The plural call passes
    // `watchedCount` twice: once to choose the plural form, and once as the format argument.
    val watching = if (state.watchedCount == 0) {
        stringResource(R.string.arrival_watching_none)
    } else {
        pluralStringResource(
            R.plurals.arrival_watching,
            state.watchedCount,
            state.watchedCount,
        )
    }
    Text(text = watching, style = MaterialTheme.typography.bodyMedium)
    // Shown only when some places are unwatched. The text is formatted with that count and
    // `ARRIVAL_FENCE_CAP`.
    if (state.unwatchedCount > 0) {
        Text(
            text = stringResource(
                R.string.arrival_unwatched,
                state.unwatchedCount,
                ARRIVAL_FENCE_CAP,
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Uses the error colour, unlike the other status lines, so a failed registration stands out
    // from the neutral watching text.
    if (state.registrationFailed) {
        Text(
            text = stringResource(R.string.arrival_registration_failed),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    if (state.backend == GeofenceBackend.PLATFORM) {
        // The user must not mistake the platform fallback for the real thing.
        Text(
            text = stringResource(
                if (state.fallbackMayNotFire) {
                    // When `fallbackMayNotFire` is true, the warning names the lack of network
                    // instead of using the general fallback text.
                    R.string.arrival_platform_fallback_no_network
                } else {
                    R.string.arrival_platform_fallback
                },
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Used whenever the feature is on but not working: an error-coloured message, a primary fix
 * button, and optionally a shortcut to the app's settings. The default `fixLabel` is resolved from
 * resources during composition.
 */
@Composable
private fun PausedMessage(
    message: String,
    onFix: () -> Unit,
    fixLabel: String = stringResource(R.string.arrival_fix),
    showAppSettings: Boolean = false,
) {
    val context = LocalContext.current
    Text(
        text = message,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // `onFix` is the only way back into the permission chain from the paused state. It starts
        // at whichever step the caller passed in.
        Button(onClick = onFix) { Text(fixLabel) }
        if (showAppSettings) {
            TextButton(onClick = { openAppSettings(context) }) {
                Text(stringResource(R.string.locations_open_app_settings))
            }
        }
    }
}

/**
 * Used only while the feature is off after a refusal. The text is not error-coloured, and its
 * single action opens app settings; the way to retry in place is flipping the switch again.
 */
@Composable
private fun BlockedMessage(message: String) {
    val context = LocalContext.current
    Text(text = message, style = MaterialTheme.typography.bodyMedium)
    TextButton(onClick = { openAppSettings(context) }) {
        Text(stringResource(R.string.locations_open_app_settings))
    }
}
