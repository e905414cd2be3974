package dev.belvovik.eunomia.arrival

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import dev.belvovik.eunomia.notifications.ReminderReliability

/** The permission and settings reads behind arrival alerts. */
object ArrivalPermissions {
    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasPreciseLocation(context: Context): Boolean = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    /** Before Android 10 foreground location also covers the background. */
    fun hasBackgroundLocation(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            hasPreciseLocation(context)
        }

    fun canRequestNotificationPermission(context: Context): Boolean =
        ReminderReliability.canRequestNotifications(context)

    /** The first missing prerequisite, in the order enabling asks for them. */
    fun readiness(context: Context): ArrivalReadiness = when {
        !hasPreciseLocation(context) -> ArrivalReadiness.NEEDS_PRECISE_LOCATION
        !hasBackgroundLocation(context) -> ArrivalReadiness.NEEDS_BACKGROUND_LOCATION
        !ReminderReliability.canPostNotifications(context) -> ArrivalReadiness.NEEDS_NOTIFICATIONS
        context.getSystemService(LocationManager::class.java)
            ?.let(LocationManagerCompat::isLocationEnabled) != true -> ArrivalReadiness.LOCATION_OFF
        else -> ArrivalReadiness.READY
    }

    /** The system's name for "Allow all the time", where the platform can tell it. */
    fun backgroundOptionLabel(context: Context): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.backgroundPermissionOptionLabel.toString().takeIf { it.isNotBlank() }
        } else {
            null
        }

    fun notificationSettingsIntent(context: Context): Intent = ReminderReliability.notificationSettingsIntent(context)
}
