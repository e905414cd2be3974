package dev.belvovik.eunomia.domain.recurrence

import java.time.Instant

import org.dmfs.rfc5545.DateTime
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException
import org.dmfs.rfc5545.recur.RecurrenceRule
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator

/**
 * Computes recurring-task occurrences from an RFC 5545 RRULE.
 *
 * Purely a function of `(rule, anchor, after)`; when no explicit `after` is supplied the
 * anchor is used. Occurrences are returned as UTC [Instant]s.
 */
object RecurrenceEngine {

    /**
     * The next occurrence of the series strictly after [after], or null if the rule is invalid
     * or has no further instances.
     */
    fun nextOccurrence(
        anchor: Instant,
        recurrenceRule: String,
        after: Instant = anchor,
    ): Instant? {
        val iterator = iteratorAfter(anchor, recurrenceRule, after) ?: return null
        return if (iterator.hasNext()) Instant.ofEpochMilli(iterator.nextMillis()) else null
    }

    /** Up to [count] occurrences strictly after [after]. */
    fun occurrences(
        anchor: Instant,
        recurrenceRule: String,
        after: Instant = anchor,
        count: Int,
    ): List<Instant> {
        val iterator = iteratorAfter(anchor, recurrenceRule, after) ?: return emptyList()
        return buildList {
            // A count of zero or less gives an empty list. The size check also bounds unending
            // rules.
            while (size < count && iterator.hasNext()) {
                add(Instant.ofEpochMilli(iterator.nextMillis()))
            }
        }
    }

    /**
     * Occurrences with timestamps in the half-open window `[start, end)`.
     */
    fun occurrencesBetween(
        anchor: Instant,
        recurrenceRule: String,
        start: Instant,
        end: Instant,
    ): List<Instant> {
        if (!end.isAfter(start)) return emptyList()
        // Subtracting one second cancels the added second in iteratorAfter, so an occurrence
        // exactly at start is included.
        val iterator = iteratorAfter(anchor, recurrenceRule, start.minusSeconds(1)) ?: return emptyList()
        return buildList {
            while (iterator.hasNext()) {
                val occurrence = Instant.ofEpochMilli(iterator.nextMillis())
                // Occurrences come in ascending order, so the first one at or past end ends the
                // loop. This also stops rules with no COUNT or UNTIL.
                if (!occurrence.isBefore(end)) break
                add(occurrence)
            }
        }
    }

    private fun iteratorAfter(anchor: Instant, recurrenceRule: String, after: Instant): RecurrenceRuleIterator? {
        val rule = try {
            RecurrenceRule(recurrenceRule)
        } catch (e: InvalidRecurrenceRuleException) {
            // An unparsable rule is treated like one with no further instances.
            return null
        }
        // UTC time zone keeps occurrences on UTC instants.
        val start = DateTime(DateTime.UTC, anchor.toEpochMilli())
        // fastForward keeps instances at or after the target, so adding one second makes `after`
        // exclusive. For example, with after = 09:00:00, an occurrence at 09:00:00 is skipped and
        // one at 09:00:01 is kept.
        return rule.iterator(start).apply { fastForward(after.plusSeconds(1).toEpochMilli()) }
    }
}
