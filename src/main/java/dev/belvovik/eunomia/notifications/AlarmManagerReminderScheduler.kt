package dev.belvovik.eunomia.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import dev.belvovik.eunomia.domain.model.Task
import java.time.Clock
import java.time.Instant

/**
 * [ReminderScheduler] backed by [AlarmManager.setExactAndAllowWhileIdle].
 *
 * [updateSchedule] sets an alarm at the task's next reminder trigger, or cancels any existing
 * alarm when the task has no upcoming reminder.
 *
 * On API 31+, if [AlarmManager.canScheduleExactAlarms] is false, falls back to
 * [AlarmManager.setAndAllowWhileIdle], which fires within a small window but avoids a
 * SecurityException.
 *
 * Uses [Clock.systemUTC] as the default reference clock.
 */
class AlarmManagerReminderScheduler(
    private val context: Context,
    private val clock: Clock = Clock.systemUTC(),
) : ReminderScheduler {

    /**
     * May be null if the service is unavailable; then scheduling and cancelling silently do
     * nothing.
     */
    private val alarmManager: AlarmManager? =
        ContextCompat.getSystemService(context, AlarmManager::class.java)

    override fun updateSchedule(task: Task) {
        val now = clock.instant()
        val triggerAt = nextReminderTrigger(task, now)
        if (triggerAt == null) {
            cancel(task.id)
            return
        }
        schedule(task.id, task.title, triggerAt)
    }

    override fun cancel(taskId: String) {
        val am = alarmManager ?: return
        // Extras are not part of PendingIntent matching, so an empty title still finds the alarm
        // set under the task's real title.
        val pi = pendingIntentFor(taskId, title = "")
        am.cancel(pi)
        // Also drops the PendingIntent itself, so no stale entry for this task is left behind.
        pi.cancel()
    }

    override fun snooze(taskId: String, title: String) {
        // Snooze: fires SNOOZE_DURATION from now.
        val snoozeAt = clock.instant().plus(SNOOZE_DURATION)
        // Same PendingIntent as the task's regular reminder, so a snooze replaces that alarm
        // rather than adding a second one.
        schedule(taskId, title, snoozeAt)
    }

    private fun schedule(taskId: String, title: String, triggerAt: Instant) {
        val am = alarmManager ?: return
        val pi = pendingIntentFor(taskId, title)
        val triggerMs = triggerAt.toEpochMilli()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            !am.canScheduleExactAlarms()
        ) {
            // Fall back to an inexact alarm when exact alarms are not allowed.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMs, pi)
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMs, pi)
        }
    }

    private fun pendingIntentFor(taskId: String, title: String): PendingIntent {
        val intent = Intent(context, ReminderBroadcastReceiver::class.java).apply {
            // With one shared request code, this per-task Uri is what keeps tasks apart. Without
            // it, every task would share one alarm.
            data = Uri.fromParts(TASK_URI_SCHEME, taskId, null)
            putExtra("task_id", taskId)
            putExtra("title", title)
        }
        // FLAG_UPDATE_CURRENT overwrites the stored title on an existing match, so a reschedule
        // carries the latest title.
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private companion object {
        /** Same request code for every task; the Uri distinguishes them. */
        const val REQUEST_CODE = 0

        /** URI scheme used to uniquely key each task's PendingIntent. */
        const val TASK_URI_SCHEME = "eunomia-task"
    }
}
