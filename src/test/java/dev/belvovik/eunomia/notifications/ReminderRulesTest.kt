/*
 * Tests nextReminderTrigger, which gives the instant to remind about a task, or null. An open
 * one-off task triggers at its due date only while that date is still ahead of now. A recurring
 * task triggers at its series' next occurrence after now, and gets none once the series has ended.
 */
package dev.belvovik.eunomia.notifications

import dev.belvovik.eunomia.domain.model.Task
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ReminderRulesTest {
    private val now = Instant.parse("2026-12-16T12:00:00Z")
    private val later = Instant.parse("2026-12-17T09:00:00Z")
    private val earlier = Instant.parse("2026-12-14T09:00:00Z")

    @Test
    fun noTriggerForUndatedCompletedDeletedOrPastOneOffTasks() {
        assertNull(nextReminderTrigger(Task("a", "a"), now))
        assertNull(nextReminderTrigger(Task("a", "a", dueDate = later, completed = true), now))
        assertNull(nextReminderTrigger(Task("a", "a", dueDate = later, deletedAt = now), now))
        assertNull(nextReminderTrigger(Task("a", "a", dueDate = earlier), now))
    }

    @Test
    fun triggerIsTheDueDateAheadOrTheSeriesNextOccurrence() {
        // A daily series due on the 17th at 09:00, with now at noon on the 16th: the due date is
        // ahead, so it is the trigger.
        assertEquals(later, nextReminderTrigger(Task("a", "a", dueDate = later, recurrenceRule = "FREQ=DAILY"), now))
        // A daily series from the 14th at 09:00 has occurrences on the 14th, the 15th and the 16th
        // at 09:00, all before noon on the 16th, so the next one is the 17th at 09:00.
        assertEquals(
            Instant.parse("2026-12-17T09:00:00Z"),
            nextReminderTrigger(Task("a", "a", dueDate = earlier, recurrenceRule = "FREQ=DAILY"), now),
        )
        // COUNT=2 gives only the 14th and the 15th, both past, so there is no trigger.
        assertNull(nextReminderTrigger(Task("a", "a", dueDate = earlier, recurrenceRule = "FREQ=DAILY;COUNT=2"), now))
    }
}
