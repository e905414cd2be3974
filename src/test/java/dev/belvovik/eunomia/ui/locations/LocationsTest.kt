/*
 * Runs the locations journeys under Robolectric, starting MainActivity through ActivityScenario
 * with the ACTION_OPEN_LOCATIONS intent, which is why the compose rule is an empty one. The
 * captured activity lets the test answer a permission request itself, device fixes are pushed
 * through the shadow LocationManager and permissions are granted on the shadow application. Stubs
 * supplies the tile server whose served paths the last test reads. Each test builds one scenario;
 * tearDown closes it first and then the stubs.
 */
package dev.belvovik.eunomia.ui.locations

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.EunomiaApplication
import dev.belvovik.eunomia.FreshDatabase
import dev.belvovik.eunomia.MainActivity
import dev.belvovik.eunomia.awaitNoText
import dev.belvovik.eunomia.awaitMain
import dev.belvovik.eunomia.awaitText
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.signInThroughBrowser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.Stubs

@RunWith(AndroidJUnit4::class)
class LocationsTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The same container the launched activity uses, so repository writes here are what the
     * screens observe.
     */
    private val container = (app as EunomiaApplication).container
    private val stubs = Stubs()
    private lateinit var activity: MainActivity
    /**
     * Nullable so tearDown also copes with a test that fails before launching.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        // A screen left running keeps composing into the next test.
        scenario?.close()
        stubs.close()
    }

    private fun launch(intent: Intent) {
        // onActivity runs before launch returns, so activity is set by the time the test acts.
        scenario = ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
    }

    private fun deviceAt(latitude: Double, longitude: Double) {
        // Delivers a GPS fix to the shadow LocationManager, stamped with the current wall-clock
        // and elapsed time; the 12 m accuracy reappears in the editor as "Accurate to about 12
        // m.".
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude
                this.longitude = longitude
                accuracy = 12f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
    }

    /**
     * Grants both fine and coarse location to the application.
     */
    private fun grantLocation() =
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Snapshot of the stored locations at the moment of the call.
     */
    private fun locations() = runBlocking { container.locationRepository.observeLocations().first() }

    /** J7: opened by its intent; denied, then located at one place; toggles, edits and adds a task there. */
    @Test
    fun overviewLocatesAndActsOnPlaces() {
        // Office has a 150 m radius and Gym 200 m, each with one open task tied to it.
        runBlocking {
            container.locationRepository.upsert(SavedLocation("office", "Office", 48.8584, 2.2945, 150))
            container.locationRepository.upsert(SavedLocation("gym", "Gym", 48.8700, 2.3000, 200))
            container.taskRepository.upsert(Task("t1", "Print slides", locationId = "office"))
            container.taskRepository.upsert(Task("t2", "Bring towel", locationId = "gym"))
        }
        launch(Intent(app, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_LOCATIONS))
        compose.awaitText("Where you are")
        compose.awaitText("Print slides")

        compose.onNodeWithText("Check").performClick()
        // Lets the permission request go out before reading it back from the shadow activity.
        compose.waitForIdle()
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the recorded request directly, with DENIED for every permission it asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        compose.awaitText("Location permission denied.")

        grantLocation()
        // About 13 m from Office: 0.0001° of latitude is roughly 11 m and 0.0001° of longitude at
        // this latitude roughly 7 m, well inside the 150 m radius.
        deviceAt(48.8585, 2.2946)
        compose.onNodeWithText("Allow").performClick()
        compose.awaitText("You are at Office")
        compose.awaitText("Nearest: Gym", substring = true)
        assertTrue(compose.onAllNodes(hasText("Here", substring = true)).fetchSemanticsNodes().isNotEmpty())

        // The first task checkbox: Office, where you are, lists first.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox))[0].performSemanticsAction(SemanticsActions.OnClick)
        // Polls the repository until t1 reads back as completed.
        awaitMain { runBlocking { container.taskRepository.getTask("t1") }!!.completed }

        // Office, nearest, lists first: add a task there.
        compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("Add task"))[0].performClick()
        compose.awaitText("New task")
        // The first text field in the editor is the title.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Print handouts")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        // The new task must carry Office's id, preset from the section it was added from.
        awaitMain { runBlocking { container.taskRepository.observeTasks().first() }.any { it.title == "Print handouts" && it.locationId == "office" } }
    }

    /** J8: the editor's checks, pasted geo: URIs, the current fix, radius steps, the map picker, save and delete. */
    @Test
    fun editorCreatesAndDeletesAPlace() {
        launch(Intent(app, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_LOCATIONS))
        compose.awaitText("No saved locations yet.")
        compose.onNodeWithContentDescription("Add location").performClick()
        compose.awaitText("New location")
        // An empty form reports both the missing name and invalid coordinates.
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.awaitText("Enter a name")
        compose.awaitText("Enter valid coordinates")

        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Museum")
        // Out-of-range coordinates stay invalid after a save attempt.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("91, 200")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.awaitText("Enter valid coordinates")
        // A pasted geo: link is accepted; the field then shows its format hint.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("geo:0,0?q=48.8584,2.2945")
        compose.awaitText("“latitude, longitude” or a geo: link")
        // The map button beside "use current location" (its icon has no description); no maps app is installed.
        shadowOf(app).checkActivities(true)
        val locate = compose.onNodeWithText("Use current location").fetchSemanticsNode().boundsInRoot
        // The unlabelled map button is the first clickable node to the right of "Use current
        // location" whose vertical centre falls within that button's height.
        val maps = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { it.boundsInRoot.left >= locate.right && it.boundsInRoot.center.y in locate.top..locate.bottom }
        // Matches by semantics id, since the node has no text or description to search for.
        compose.onNode(SemanticsMatcher("maps") { it.id == maps.id }).performClick()
        assertEquals("No maps app installed", ShadowToast.getTextOfLatestToast())

        grantLocation()
        deviceAt(48.8606, 2.3376)
        compose.onNodeWithText("Use current location").performClick()
        // The fix from deviceAt is written into the field with six decimals.
        compose.awaitText("48.860600, 2.337600")
        compose.awaitText("Accurate to about 12 m.")

        compose.onNode(hasText("Radius: 150 m")).assertExists()
        // The radius slider is found by its range: value 2 of 0 to 7 with 6 steps, shown as 150 m;
        // its value is a step index, and 4 shows 500 m.
        compose.onNode(androidx.compose.ui.test.hasProgressBarRangeInfo(androidx.compose.ui.semantics.ProgressBarRangeInfo(2f, 0f..7f, 6)))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(4f) }
        compose.awaitText("Radius: 500 m")

        compose.onNodeWithText("Choose on map").performScrollTo().performClick()
        compose.awaitText("Long-press the map, or move it and use the centre.")
        // Long-clicks a point on the picker's MapView once the map is ready; the view is found
        // inside the latest dialog's window.
        findMap(ShadowDialog.getLatestDialog().window!!.decorView).getMapAsync { it.performLongClick(LatLng(48.8530, 2.3499)) }
        compose.awaitText("48.853000, 2.349900")
        compose.onNodeWithText("Apply").performClick()
        // Apply copies the picked point into the editor's coordinate field.
        compose.awaitText("48.853000, 2.349900")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        awaitMain { locations().isNotEmpty() }
        compose.awaitText("Museum")
        val saved = locations().single()
        // The latitude comes from the map pick, which replaced the current-location fix.
        assertEquals(48.853, saved.latitude, 1e-6)
        assertEquals(500, saved.radiusMeters)

        compose.onNodeWithContentDescription("Edit location").performClick()
        compose.awaitText("Edit location")
        // Deleting from the editor returns to the empty list and removes the stored place.
        compose.onNodeWithContentDescription("Delete location").performClick()
        compose.awaitText("No saved locations yet.")
        assertTrue(locations().isEmpty())
    }

    /**
     * Searches depth-first: a leaf that is not a MapView throws ClassCastException, which
     * runCatching turns into null so firstNotNullOf moves on; a tree without a MapView ends in
     * NoSuchElementException.
     */
    private fun findMap(view: View): MapView = (view as? MapView)
        ?: (view as ViewGroup).let { group -> (0 until group.childCount).firstNotNullOf { runCatching { findMap(group.getChildAt(it)) }.getOrNull() } }

    /** J13: signed in, the picker's tiles come with the bearer token; signed out, the map fails with Retry. */
    @Test
    fun mapTilesNeedTheSession() {
        // Signs in before launch so the picker's tile requests carry a token.
        container.candelariaAuth.signInThroughBrowser()
        launch(Intent(app, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_LOCATIONS))
        compose.onNodeWithContentDescription("Add location").performClick()
        compose.awaitText("New location")
        compose.onNodeWithText("Choose on map").performScrollTo().performClick()
        compose.awaitText("Long-press the map, or move it and use the centre.")
        // The tile stub records each path it served; the world tile 0/0/0 must be among them.
        compose.waitUntil(10_000) { stubs.tiles.served.isNotEmpty() }
        assertTrue(stubs.tiles.served.contains("0/0/0"))
        // Cancel closes the picker and leaves the editor open for the second attempt.
        compose.onNodeWithText("Cancel").performClick()

        // After logout the token is gone, so loading the map fails and the picker offers Retry.
        runBlocking { container.candelariaAuth.logout() }
        compose.onNodeWithText("Choose on map").performScrollTo().performClick()
        compose.awaitText("The map could not be loaded.")
        compose.onNodeWithText("Retry").assertExists()
    }
}
