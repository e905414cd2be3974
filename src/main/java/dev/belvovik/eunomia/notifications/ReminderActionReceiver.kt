/*
 * Dismisses the reminder notification, then acts on the intent's action. Mark Done writes the task
 * as completed on the application scope while goAsync keeps the broadcast alive. Snooze hands the
 * id and title to the reminder scheduler, which sets a new alarm. Any other action only dismisses
 * the notification.
 */
package dev.belvovik.eunomia.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import dev.belvovik.eunomia.EunomiaApplication
import kotlinx.coroutines.launch

/**
 * Handles the Mark Done and Snooze actions of a reminder notification.
 */
class ReminderActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val taskId = intent.getStringExtra("task_id") ?: return
        val app = context.applicationContext as? EunomiaApplication ?: return
        // Only clears the notification if it was posted with the task id's hashCode as its id.
        NotificationManagerCompat.from(context).cancel(taskId.hashCode())
        when (intent.action) {
            ACTION_MARK_DONE -> markDone(app, taskId)
            ACTION_SNOOZE -> {
                val title = intent.getStringExtra("title") ?: ""
                app.container.reminderScheduler.snooze(taskId, title)
            }
        }
    }

    private fun markDone(app: EunomiaApplication, taskId: String) {
        // finish runs in the finally block, so the broadcast is released even if the repository
        // write throws.
        val pending = goAsync()
        app.applicationScope.launch {
            try {
                markTaskDone(app.container.taskRepository, taskId)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_MARK_DONE = "dev.belvovik.eunomia.action.MARK_DONE"
        const val ACTION_SNOOZE = "dev.belvovik.eunomia.action.SNOOZE"
    }
}
