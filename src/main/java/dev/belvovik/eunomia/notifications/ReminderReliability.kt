/*
 * Checks three conditions that keep reminders on time: notification permission, exact-alarm access
 * and battery-optimization exemption. It also builds the settings intents that change each one.
 * Refused notification prompts are counted in private preferences. onNotificationPermissionResult
 * must be called after every runtime request so that canRequestNotifications knows when to send
 * the user to notificationSettingsIntent instead. Every intent carries FLAG_ACTIVITY_NEW_TASK, so
 * it can be started from a non-activity context.
 */
package dev.belvovik.eunomia.notifications

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/** What can keep reminders from arriving on time, and the settings screens that fix it. */
object ReminderReliability {
    private const val PREFS = "reminder_reliability"
    private const val KEY_DENIALS = "notification_denials"

    /** Android stops showing the prompt after it has been refused twice. */
    private const val MAX_PROMPTS = 2

    /**
     * Before Android 13 (TIRAMISU) there is no runtime permission, so this is true there. The
     * user's per-app switch is checked separately in canPostNotifications.
     */
    private fun hasNotificationPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun canPostNotifications(context: Context): Boolean =
        hasNotificationPermission(context) && NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Whether the runtime prompt can still be shown, rather than only the settings screen. */
    fun canRequestNotifications(context: Context): Boolean =
        !hasNotificationPermission(context) &&
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_DENIALS, 0) < MAX_PROMPTS

    /** Counts refusals, so that [canRequestNotifications] turns to settings once prompts stop. */
    fun onNotificationPermissionResult(context: Context, granted: Boolean) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A grant resets the count to 0, so a later revoke gets two fresh prompts. Each refusal
        // adds one, e.g. 0 → 1 → 2, and at 2 canRequestNotifications returns false.
        val denials = if (granted) 0 else prefs.getInt(KEY_DENIALS, 0) + 1
        prefs.edit().putInt(KEY_DENIALS, denials).apply()
    }

    fun isIgnoringBatteryOptimizations(context: Context): Boolean =
        context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName) == true

    /**
     * Before Android 12 (S) exact alarms need no grant. A null AlarmManager also counts as
     * allowed, because only an explicit false fails the check.
     */
    fun canScheduleExactAlarms(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() != false

    fun notificationSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun exactAlarmPermissionIntent(context: Context): Intent =
        Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun batteryOptimizationExemptionIntent(context: Context): Intent =
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
