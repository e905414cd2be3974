package dev.belvovik.eunomia.domain.model

/** A category's colour, stored and synced as its lowercase [apiToken]. */
enum class CategoryColor(val apiToken: String) {
    BLUE("blue"),
    GREEN("green"),
    AMBER("amber"),
    RED("red"),
    PURPLE("purple"),
    TEAL("teal"),
    GRAY("gray");

    companion object {
        /** Parses an API token, defaulting to [GRAY] for anything unrecognized. */
        fun fromApiToken(token: String): CategoryColor =
            entries.firstOrNull { it.apiToken == token } ?: GRAY
    }
}
