/*
 * Checks the locations feature's rules without launching any screen: coordinate parsing and
 * formatting, the radius step table and its snapping, how saved places become distance-sorted
 * sections with a "here" split, and which requests NeptuneTileInterceptor lets through. The last
 * test runs a real OkHttp client built with only that interceptor, so every outcome shown comes
 * from the interceptor.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.domain.location.CoordinateParser
import dev.belvovik.eunomia.domain.location.GeoPoint
import dev.belvovik.eunomia.domain.location.RadiusSteps
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LocationRulesTest {
    @Test
    fun coordinatesParseFromPairsAndGeoUrisAndRejectOutOfRange() {
        // Surrounding spaces are trimmed, and a comma or a semicolon separates the two numbers.
        assertEquals(GeoPoint(48.8584, 2.2945), CoordinateParser.parse(" 48.8584, 2.2945 "))
        assertEquals(GeoPoint(-33.9, 151.2), CoordinateParser.parse("-33.9;151.2"))
        // In a geo: link with a q= query, the coordinates come from the query rather than the
        // leading 0,0, and the parenthesised label is ignored.
        assertEquals(GeoPoint(48.8584, 2.2945), CoordinateParser.parse("geo:0,0?q=48.8584,2.2945(Eiffel%20Tower)"))
        // A third value after latitude and longitude is dropped.
        assertEquals(GeoPoint(1.5, 2.5), CoordinateParser.parse("geo:1.5,2.5,30"))
        // Latitude 91 and longitude 200 are out of range, so the result is null.
        assertNull(CoordinateParser.parse("91, 200"))
        // Exponent notation is refused.
        assertNull(CoordinateParser.parse("1e3, 2"))
        // A query holding a place name instead of numbers yields null.
        assertNull(CoordinateParser.parse("geo:0,0?q=Paris"))
        // Formatting uses six decimals and a comma plus space.
        assertEquals("48.858400, 2.294500", CoordinateParser.format(GeoPoint(48.8584, 2.2945)))
    }

    @Test
    fun radiusStepsHold150WithinTheEditorsBoundsAndSnapToTheNearest() {
        // The table must contain 150, stay within 25 to 50,000 metres and offer at least three
        // steps.
        assertTrue(150 in RadiusSteps.meters && RadiusSteps.meters.all { it in 25..50_000 } && RadiusSteps.meters.size >= 3)
        assertEquals(RadiusSteps.meters.sorted(), RadiusSteps.meters)
        // 160 snaps to the index of 150.
        assertEquals(RadiusSteps.meters.indexOf(150), RadiusSteps.nearestIndex(160))
        // Values below or above the table clamp to its first and last index.
        assertEquals(0, RadiusSteps.nearestIndex(1))
        assertEquals(RadiusSteps.meters.lastIndex, RadiusSteps.nearestIndex(1_000_000))
    }

    @Test
    fun sectionsSortByDistanceAndHereIncludesTheRadiusEdge() {
        val office = SavedLocation("o", "Office", 48.8584, 2.2945, 150)
        val gym = SavedLocation("g", "Gym", 48.8700, 2.3000, 200)
        // Has deletedAt set, so it must not appear in any section.
        val gone = SavedLocation("x", "Gone", 48.0, 2.0, 100, deletedAt = java.time.Instant.EPOCH)
        // The device stands exactly on the gym's coordinates.
        val here = PositionState.Located(GeoPoint(48.8700, 2.3000), 5f)
        val sections = LocationsViewModel.buildSections(listOf(office, gym, gone), listOf(Task("t", "T", locationId = "o")), here)
        // Gym, at distance zero, sorts ahead of Office.
        assertEquals(listOf("Gym", "Office"), sections.map { it.location.name })
        // Office lies about 1.35 km from the gym; the assertion allows 20 m either way.
        assertEquals(1.35, sections[1].distanceMeters!! / 1000, 0.02)
        val state = LocationsUiState(isLoading = false, position = here, sections = sections)
        // Only Gym falls within its radius; Office is reported as the nearest place elsewhere.
        assertEquals(listOf("Gym"), state.hereSections.map { it.location.name })
        assertEquals("Office", state.nearestElsewhere?.location?.name)
        // Office's open tasks are picked up through the task's locationId.
        assertEquals(listOf("T"), sections[1].openTasks.map { it.title })
        // A distance of exactly 150 m with a 150 m radius counts as here, so the edge is
        // inclusive.
        assertTrue(LocationSection(office, emptyList(), 150.0).isHere)
        // Without a position the sections still come out as Gym then Office.
        assertEquals(listOf("Gym", "Office"), LocationsViewModel.buildSections(listOf(office, gym), emptyList(), PositionState.NotRequested).map { it.location.name })
    }

    @Test
    fun tileClientSendsTheTokenOnlyToTheTileServerOverHttps() {
        // The interceptor reads the token through the lambda on each request, so setting this var
        // to null later acts as signing out; the second lambda counts reported failures.
        var token: String? = "secret"
        var failures = 0
        val client = OkHttpClient.Builder().addInterceptor(NeptuneTileInterceptor({ token }) { failures++ }).build()
        // Returns the exception a request throws, or null; close() releases the response body.
        fun fetch(url: String) = runCatching { client.newCall(Request.Builder().url(url).build()).execute().close() }.exceptionOrNull()
        // Plain http, a different host, a non-default port and a different path are each refused
        // with the same message.
        listOf("http://tiles.example/v1/tiles/0/0/0", "https://evil.example/v1/tiles/0/0/0", "https://tiles.example:8443/v1/tiles/0/0/0", "https://tiles.example/v2/style.json")
            .forEach { assertEquals("Unexpected map resource", (fetch(it) as IOException).message) }
        // Refused resources are not counted as failures.
        assertEquals(0, failures)
        token = null
        // With no token even a tile request is refused, and this one is counted as a failure.
        assertEquals("Map tiles unavailable", fetch("https://tiles.example/v1/tiles/0/0/0")!!.message)
        assertEquals(1, failures)
    }
}
