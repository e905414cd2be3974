package dev.belvovik.eunomia.ui.tasks

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.notifications.ReminderReliability

/**
 * Shows a card listing each reminder-related setting that is currently off, each with a button
 * that opens the permission prompt or a settings screen. It renders nothing when all three checks
 * pass. The flags are held in Compose state, so updates from the permission callback or the resume
 * effect recompose the banner.
 */
@Composable
fun ReminderReliabilityBanner(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Initial values are read once, on first composition. After that, changes only arrive through
    // the permission callback below or the ON_RESUME effect.
    var canPostNotifications by remember {
        mutableStateOf(ReminderReliability.canPostNotifications(context))
    }
    // Decides whether the notification row offers the in-app permission prompt or a settings
    // shortcut. It never affects whether that row appears.
    var canRequestNotifications by remember {
        mutableStateOf(ReminderReliability.canRequestNotifications(context))
    }
    // The callback first lets ReminderReliability record the outcome, then re-reads both
    // notification flags. A denial can therefore switch the button from prompting to opening
    // settings.
    val notificationPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        ReminderReliability.onNotificationPermissionResult(context, granted)
        canPostNotifications = ReminderReliability.canPostNotifications(context)
        canRequestNotifications = ReminderReliability.canRequestNotifications(context)
    }

    var ignoringBatteryOptimizations by remember {
        mutableStateOf(ReminderReliability.isIgnoringBatteryOptimizations(context))
    }
    // Neither this flag nor the battery flag has a result callback. Both refresh only on
    // ON_RESUME, which covers returning from the settings screen opened by their row.
    var canScheduleExactAlarms by remember {
        mutableStateOf(ReminderReliability.canScheduleExactAlarms(context))
    }

    // Re-check settings the user may have changed outside the app.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        canPostNotifications = ReminderReliability.canPostNotifications(context)
        canRequestNotifications = ReminderReliability.canRequestNotifications(context)
        ignoringBatteryOptimizations =
            ReminderReliability.isIgnoringBatteryOptimizations(context)
        canScheduleExactAlarms = ReminderReliability.canScheduleExactAlarms(context)
    }

    val needsNotificationFix = !canPostNotifications
    val needsBatteryFix = !ignoringBatteryOptimizations
    val needsAlarmFix = !canScheduleExactAlarms
    // The early return leaves the composable empty. For example, with notifications allowed, exact
    // alarms allowed and battery exemption granted, all three needs flags are false and no card is
    // drawn.
    if (!needsNotificationFix && !needsBatteryFix && !needsAlarmFix) return

    // The errorContainer background with onErrorContainer text marks the banner as a problem
    // state.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
        ),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = stringResource(R.string.reminder_reliability_title),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
            if (needsNotificationFix) {
                ReliabilityIssueRow(
                    message = stringResource(
                        R.string.reminder_reliability_notifications_message,
                    ),
                    actionLabel = stringResource(
                        if (canRequestNotifications) {
                            R.string.reminder_reliability_enable_notifications
                        } else {
                            R.string.reminder_reliability_notification_settings
                        },
                    ),
                    onClick = {
                        if (ReminderReliability.canRequestNotifications(context)) {
                            // The click re-queries canRequestNotifications live instead of reading
                            // the remembered flag. The path taken follows the current system
                            // answer, even if it changed after the label was composed.
                            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            context.startActivity(
                                ReminderReliability.notificationSettingsIntent(context),
                            )
                        }
                    },
                )
            }
            // Rows appear in the fixed order notifications, exact alarms, battery. For example,
            // with only alarms and battery failing, the card shows the title and then those two
            // rows.
            if (needsAlarmFix) {
                ReliabilityIssueRow(
                    message = stringResource(R.string.reminder_reliability_exact_alarm_message),
                    onClick = {
                        context.startActivity(
                            ReminderReliability.exactAlarmPermissionIntent(context),
                        )
                    },
                )
            }
            // Like the alarm row, this uses the default fix label and starts the returned intent
            // directly from the composable's context.
            if (needsBatteryFix) {
                ReliabilityIssueRow(
                    message = stringResource(R.string.reminder_reliability_battery_message),
                    onClick = {
                        context.startActivity(
                            ReminderReliability.batteryOptimizationExemptionIntent(context),
                        )
                    },
                )
            }
        }
    }
}

/**
 * Lays out one issue line: the message on the left and the action button on the right. The
 * actionLabel default can call stringResource because a composable's default arguments are
 * evaluated in composable context.
 */
@Composable
private fun ReliabilityIssueRow(
    message: String,
    actionLabel: String = stringResource(R.string.reminder_reliability_action_fix),
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the message all width the button leaves free, so long text wraps
        // instead of squeezing the button. The end padding keeps a gap before the button.
        Text(
            text = message,
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
        // The button shows either the caller's label or the shared default fix label.
        Button(onClick = onClick) {
            Text(actionLabel)
        }
    }
}
