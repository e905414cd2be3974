package dev.belvovik.eunomia.domain.recurrence

/**
 * The repeat control as the UI edits it — a fixed menu (None / Daily /
 * Weekdays / Weekly / Monthly / Yearly) or one [Custom] interval row
 * ("every N days/weeks/months"), serialised to an RRULE string.
 */
sealed interface RecurrencePreset {
    /**
     * The stored RRULE string for this preset, or `null` for
     * [None].
     */
    fun toRule(): String?

    data object None : RecurrencePreset {
        override fun toRule(): String? = null

        override fun toString(): String = "None"
    }

    data object Daily : RecurrencePreset {
        override fun toRule(): String = "FREQ=DAILY"

        override fun toString(): String = "Daily"
    }

    /** Weekly on MO–FR. */
    data object Weekdays : RecurrencePreset {
        override fun toRule(): String = "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR"

        override fun toString(): String = "Weekdays"
    }

    data object Weekly : RecurrencePreset {
        override fun toRule(): String = "FREQ=WEEKLY"

        override fun toString(): String = "Weekly"
    }

    data object Monthly : RecurrencePreset {
        override fun toRule(): String = "FREQ=MONTHLY"

        override fun toString(): String = "Monthly"
    }

    data object Yearly : RecurrencePreset {
        override fun toRule(): String = "FREQ=YEARLY"

        override fun toString(): String = "Yearly"
    }

    /** Every [interval] [unit]s. */
    data class Custom(
        val unit: RecurrenceUnit,
        val interval: Int,
    ) : RecurrencePreset {
        /**
         * INTERVAL is always written, even for 1, so a Custom never serialises to a fixed preset's
         * string.
         */
        override fun toRule(): String = "FREQ=${unit.freq};INTERVAL=$interval"
    }

    companion object {
        /**
         * The fixed presets, in menu order. [Custom] is not among them — it is the
         * interval row itself, edited with a unit and a number.
         */
        val fixedPresets: List<RecurrencePreset> =
            listOf(None, Daily, Weekdays, Weekly, Monthly, Yearly)

        /**
         * Maps a stored RRULE string (or `null`) to its preset. Anything that is
         * neither a fixed preset nor exactly FREQ and INTERVAL with a known unit —
         * a multi-day BYDAY set, COUNT, UNTIL, a BYMONTHDAY pin — maps to [None].
         */
        fun fromRule(rule: String?): RecurrencePreset {
            if (rule == null) return None
            // Exact string match comes first, so "FREQ=DAILY" returns Daily, while
            // "FREQ=DAILY;INTERVAL=1" still falls through to Custom(DAYS, 1).
            fixedPresets.firstOrNull { it.toRule() == rule }?.let { return it }
            val fields = rule.split(";").mapNotNull { token ->
                val parts = token.split("=", limit = 2)
                val key = parts.getOrNull(0).orEmpty()
                val value = parts.getOrNull(1).orEmpty()
                // A token without "=" keeps an empty value, and an empty key, as from a trailing
                // ";", is dropped. A repeated key keeps its last value.
                if (key.isEmpty()) null else key to value
            }.toMap()
            // There is no yearly unit, so FREQ=YEARLY with an INTERVAL maps to None.
            val unit = RecurrenceUnit.entries.firstOrNull { it.freq == fields["FREQ"] }
            val interval = fields["INTERVAL"]?.toIntOrNull()
            // Any extra key means None. INTERVAL is not range-checked, so 0 or a negative number
            // still yields Custom.
            return if (unit != null && interval != null && fields.keys == setOf("FREQ", "INTERVAL")) {
                Custom(unit, interval)
            } else {
                None
            }
        }
    }
}
