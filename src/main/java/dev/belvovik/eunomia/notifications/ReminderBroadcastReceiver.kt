/*
 * Turns a reminder broadcast into a high-priority notification for one task. onReceive reads the
 * task id and title extras. It stops if the id is absent or notifications can't be posted. It then
 * builds two action PendingIntents aimed at ReminderActionReceiver, each carrying the same id,
 * title and data URI. The notification id is the task id's hash, so a later post for the same task
 * replaces the earlier one.
 */
package dev.belvovik.eunomia.notifications

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import dev.belvovik.eunomia.R

/**
 * The reminder alarm's target: posts notification `taskId.hashCode()` with Mark done and Snooze
 * actions, both handled by [ReminderActionReceiver].
 */
class ReminderBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val taskId = intent.getStringExtra("task_id") ?: return
        // A reminder with no title still posts, with empty title text.
        val title = intent.getStringExtra("title") ?: ""
        if (!ReminderReliability.canPostNotifications(context)) return

        // Both actions use request code 0, so their PendingIntents are told apart only by action,
        // data and component. FLAG_UPDATE_CURRENT overwrites the extras of an existing match.
        fun action(action: String, icon: Int, label: Int): NotificationCompat.Action {
            val actionIntent = Intent(context, ReminderActionReceiver::class.java)
                .setAction(action)
                .setData(intent.data)
                .putExtra("task_id", taskId)
                .putExtra("title", title)
            val pending = PendingIntent.getBroadcast(
                context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            return NotificationCompat.Action(icon, context.getString(label), pending)
        }

        val notification = NotificationCompat.Builder(context, REMINDER_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(context.getString(R.string.reminder_notification_text, title))
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .addAction(action(ReminderActionReceiver.ACTION_MARK_DONE, R.drawable.ic_action_mark_done, R.string.reminder_action_mark_done))
            .addAction(action(ReminderActionReceiver.ACTION_SNOOZE, R.drawable.ic_action_snooze, R.string.reminder_action_snooze))
            .build()
        try {
            NotificationManagerCompat.from(context).notify(taskId.hashCode(), notification)
        } catch (_: SecurityException) {
            // Notifications were revoked between the check and the post.
        }
    }
}
