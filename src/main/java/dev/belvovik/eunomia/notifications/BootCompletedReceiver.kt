package dev.belvovik.eunomia.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dev.belvovik.eunomia.EunomiaApplication
import kotlinx.coroutines.launch

/**
 * Re-registers every reminder alarm after the device boots or after an app update replaces the
 * package. Both paths need the same work, so they are handled by a single receiver.
 *
 * Runs [rescheduleAllReminders] inside [goAsync] so the work can continue after [onReceive]
 * returns.
 */
class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) return

        // Any other application class means nothing is rescheduled.
        val app = context.applicationContext as? EunomiaApplication ?: return
        // The result must be taken before onReceive returns so the coroutine can finish the
        // broadcast.
        val pending = goAsync()
        app.applicationScope.launch {
            try {
                // Runs first; if it throws, arrival alerts are skipped but the broadcast is still
                // finished.
                rescheduleAllReminders(app.container.taskRepository, app.container.reminderScheduler)
                // Let the arrival alerts restore their state after the reboot or update.
                app.container.arrivalAlerts.onRebootOrUpdate()
            } finally {
                pending.finish()
            }
        }
    }
}
