/*
 * Creates the reminder notification channel that ReminderBroadcastReceiver posts to, and re-arms
 * every task's alarm. On Android 8 and later, a notification posted to a channel that was never
 * created is not shown, so the channel has to exist before the first reminder fires.
 */
package dev.belvovik.eunomia.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.content.ContextCompat
import dev.belvovik.eunomia.R
import dev.belvovik.eunomia.data.repository.TaskRepository
import kotlinx.coroutines.flow.first

const val REMINDER_CHANNEL_ID = "task_reminders"

/** Idempotent: safe to call repeatedly. */
fun ensureReminderChannel(context: Context) {
    val channel = NotificationChannel(
        REMINDER_CHANNEL_ID,
        context.getString(R.string.reminder_channel_name),
        NotificationManager.IMPORTANCE_HIGH,
    ).apply { description = context.getString(R.string.reminder_channel_description) }
    ContextCompat.getSystemService(context, NotificationManager::class.java)
        ?.createNotificationChannel(channel)
}

/** Sets every task's alarm again, as after a reboot, which clears them all. */
suspend fun rescheduleAllReminders(taskRepository: TaskRepository, reminderScheduler: ReminderScheduler) {
    // first() takes one snapshot of the task list instead of following it. Each task then goes
    // through updateSchedule, which either sets or cancels its alarm.
    taskRepository.observeTasks().first().forEach(reminderScheduler::updateSchedule)
}
