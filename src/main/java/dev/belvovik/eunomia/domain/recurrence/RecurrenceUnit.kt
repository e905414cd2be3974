package dev.belvovik.eunomia.domain.recurrence

/**
 * The unit of the custom repeat interval — "every N days / weeks / months".
 */
enum class RecurrenceUnit(val freq: String) {
    /**
     * freq is the RRULE FREQ value that fromRule matches units by.
     */
    DAYS("DAILY"),
    WEEKS("WEEKLY"),
    MONTHS("MONTHLY"),
}
