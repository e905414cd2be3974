package dev.belvovik.eunomia.domain.location

import java.net.URLDecoder
import java.util.Locale

/**
 * Pure parsing of pasted coordinate text into a GeoPoint.
 *
 * Accepts bare `"lat, lon"` pairs (comma, semicolon, or whitespace separated) and
 * RFC 5870 `geo:` URIs, including `geo:0,0?q=lat,lon` query forms. Returns null for anything
 * unparseable or out of range. Anything else (named places) is not handled.
 */
object CoordinateParser {
    /**
     * Matches "12", "12." and ".5" with an optional sign; exponent forms like "1e3" are rejected.
     */
    private const val NUMBER = """[-+]?(?:\d+(?:\.\d*)?|\.\d+)"""
    private val pair =
        Regex("""^\s*($NUMBER)\s*[,;\s]\s*($NUMBER)\s*$""")

    // geo:lat,lon with optional altitude (ignored) and optional ?…q=lat,lon query,
    // e.g. `geo:0,0?q=<lat>,<lon>(label)`.
    private val geoUri =
        Regex("""^\s*geo:($NUMBER),($NUMBER)(?:,$NUMBER)?([;?].*)?\s*$""", RegexOption.IGNORE_CASE)
    /**
     * An optional "(label)" after the pair is skipped; the pair must end at "&" or the string end.
     */
    private val queryPair = Regex("""[?&]q=\s*($NUMBER)\s*,\s*($NUMBER)(?:\s*\(.*\))?\s*(?:&|$)""")

    fun parse(text: String): GeoPoint? {
        // A matching geo: URI never falls back to bare-pair parsing, even when it yields null.
        geoUri.matchEntire(text)?.let { return parseGeoUri(it) }
        val match = pair.matchEntire(text) ?: return null
        return point(match.groupValues[1], match.groupValues[2])
    }

    private fun parseGeoUri(match: MatchResult): GeoPoint? {
        val point = point(match.groupValues[1], match.groupValues[2]) ?: return null
        // Real coordinates win; zero coordinates defer to the ?q= query point.
        if (point.latitude != 0.0 || point.longitude != 0.0) return point
        // Decoding turns "%2C" into a comma and "+" into a space; a malformed escape throws and
        // yields null.
        val query = runCatching { URLDecoder.decode(match.groupValues[3], "UTF-8") }.getOrNull() ?: return null
        val q = queryPair.find(query) ?: return null
        return point(q.groupValues[1], q.groupValues[2])
    }

    /** Render a point as `lat, lon` — the canonical text for pre-filling the coordinate field. */
    fun format(point: GeoPoint): String = String.format(Locale.ROOT, "%.6f, %.6f", point.latitude, point.longitude)

    private fun point(
        latitude: String,
        longitude: String,
    ): GeoPoint? {
        val lat = latitude.toDoubleOrNull() ?: return null
        val lon = longitude.toDoubleOrNull() ?: return null
        val point = GeoPoint(lat, lon)
        return point.takeIf { it.isValid }
    }
}
