package dev.belvovik.eunomia.domain.model

/**
 * Task priority. `NONE` is the default and the "no priority" level; [sortWeight] grows
 * with urgency.
 */
enum class TaskPriority(
    /** The lowercase token used in the API (`none` | `low` | `medium` | `high`). */
    val apiToken: String,
    val sortWeight: Int,
) {
    /**
     * NONE has the lowest weight, so sorting by sortWeight descending puts unprioritized tasks
     * last.
     */
    NONE("none", 0),
    LOW("low", 1),
    MEDIUM("medium", 2),
    HIGH("high", 3);

    /**
     * Matching is exact and case-sensitive, so "HIGH" parses to NONE.
     */
    companion object {
        /** Parses an API token, defaulting to [NONE] for anything unrecognized. */
        fun fromApiToken(token: String): TaskPriority =
            entries.firstOrNull { it.apiToken == token } ?: NONE
    }
}
