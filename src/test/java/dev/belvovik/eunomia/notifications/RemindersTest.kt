/*
 * Follows one reminder through the app under Robolectric. Upserting a dated task through the
 * repository sets an alarm, and firing that alarm's PendingIntent posts a notification with Mark
 * done and Snooze actions. Each action, a due-date edit, a deletion and a simulated reboot then
 * change the scheduled alarms. alarmFor finds a task's alarm by the task_id extra of its saved
 * intent, and idle runs the main looper so pending broadcasts are handled before the next check.
 */
package dev.belvovik.eunomia.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.EunomiaApplication
import dev.belvovik.eunomia.FreshDatabase
import dev.belvovik.eunomia.awaitMain
import dev.belvovik.eunomia.domain.model.Task
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(AndroidJUnit4::class)
class RemindersTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val container = (app as EunomiaApplication).container
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun alarmFor(taskId: String): ShadowAlarmManager.ScheduledAlarm? =
        alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation!!).savedIntent.getStringExtra("task_id") == taskId }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    private fun task(id: String) = runBlocking { container.taskRepository.getTask(id) }!!

    /** J10: alarm at the due date, the reminder with its actions, Mark done, Snooze, moves, cancels, reboot. */
    @Test
    fun reminderLifecycle() {
        // Grants the notification permission so the reminder can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Tomorrow at 09:00 local time, so the due date is always in the future.
        val due = LocalDate.now().plusDays(1).atTime(LocalTime.of(9, 0)).atZone(ZoneId.systemDefault()).toInstant()
        runBlocking { container.taskRepository.upsert(Task("r1", "Call the bank", dueDate = due)) }
        // The alarm is set exactly at the due date.
        assertEquals(due.toEpochMilli(), alarmFor("r1")!!.triggerAtTime)

        alarmFor("r1")!!.operation!!.send()
        idle()
        val posted = notifications.allNotifications.single()
        assertEquals(listOf("Mark done", "Snooze"), posted.actions.map { it.title.toString() })
        assertEquals("Due now: Call the bank", posted.extras.getCharSequence("android.text").toString())

        val before = Instant.now()
        // Snooze removes the notification and moves the alarm to about SNOOZE_DURATION after now.
        // One minute of slack covers the time between reading before and handling the action.
        posted.actions[1].actionIntent!!.send()
        idle()
        val snoozedAt = Instant.ofEpochMilli(alarmFor("r1")!!.triggerAtTime)
        assertTrue(Duration.between(before.plus(SNOOZE_DURATION), snoozedAt).abs() < Duration.ofMinutes(1))
        assertTrue(notifications.allNotifications.isEmpty())

        // Editing the due date moves the task's alarm to the new time.
        runBlocking { container.taskRepository.upsert(task("r1").copy(dueDate = due.plus(1, ChronoUnit.HOURS))) }
        assertEquals(due.plus(1, ChronoUnit.HOURS).toEpochMilli(), alarmFor("r1")!!.triggerAtTime)

        alarmFor("r1")!!.operation!!.send()
        idle()
        // Mark done completes the task off the main path, hence awaitMain, and leaves the task
        // with no alarm.
        notifications.allNotifications.single().actions[0].actionIntent!!.send()
        idle()
        awaitMain { task("r1").completed }
        assertNull(alarmFor("r1"))

        // A daily task due two days ago is scheduled for its next occurrence, which falls within
        // the next day.
        runBlocking { container.taskRepository.upsert(Task("r2", "Stretch", dueDate = Instant.now().minus(2, ChronoUnit.DAYS), recurrenceRule = "FREQ=DAILY")) }
        val next = Instant.ofEpochMilli(alarmFor("r2")!!.triggerAtTime)
        assertTrue(next.isAfter(Instant.now()) && next.isBefore(Instant.now().plus(1, ChronoUnit.DAYS)))
        runBlocking { container.taskRepository.upsert(Task("r3", "Post letter", dueDate = due)) }
        // Deleting a task cancels its alarm.
        runBlocking { container.taskRepository.delete("r3") }
        assertNull(alarmFor("r3"))

        // A reboot clears every alarm; the boot broadcast sets them again.
        alarms.scheduledAlarms.toList().forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation!!) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        awaitMain { alarmFor("r2") != null }
        assertNull(alarmFor("r1"))
    }
}
