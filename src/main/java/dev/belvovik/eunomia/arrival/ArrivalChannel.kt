/*
 * Registers the high-importance channel that arrival notifications post to.
 */
package dev.belvovik.eunomia.arrival

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.content.ContextCompat
import dev.belvovik.eunomia.R

const val ARRIVAL_CHANNEL_ID = "arrival_alerts"

/** Idempotent: safe to call repeatedly. */
fun ensureArrivalChannel(context: Context) {
    // Recreating a channel with an existing id updates its name and description but keeps the
    // user's importance setting.
    val channel = NotificationChannel(
        ARRIVAL_CHANNEL_ID,
        context.getString(R.string.arrival_channel_name),
        NotificationManager.IMPORTANCE_HIGH,
    ).apply { description = context.getString(R.string.arrival_channel_description) }
    // If no NotificationManager is returned, nothing is created.
    ContextCompat.getSystemService(context, NotificationManager::class.java)
        ?.createNotificationChannel(channel)
}
