package dev.belvovik.eunomia.arrival

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.EunomiaApplication
import dev.belvovik.eunomia.FreshDatabase
import dev.belvovik.eunomia.awaitMain
import dev.belvovik.eunomia.awaitText
import dev.belvovik.eunomia.MainActivity
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.domain.model.TaskPriority
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ArrivalAlertsTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val container = (app as EunomiaApplication).container
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun enter(locationId: String) {
        app.sendBroadcast(
            // As the platform's proximity alert sends it, to the receiver the fence names.
            Intent(ArrivalAlertReceiver.ACTION_PROXIMITY_ALERT, Uri.fromParts(ArrivalAlertReceiver.PROXIMITY_URI_SCHEME, locationId, null))
                .setClass(app, ArrivalAlertReceiver::class.java)
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true),
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** J9: switched on, two places are watched; an arrival posts one alert; a reboot registers again. */
    @Test
    fun arrivalAlertLifecycle() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
        )
        runBlocking {
            container.locationRepository.upsert(SavedLocation("office", "Office", 48.8584, 2.2945, 40))
            container.locationRepository.upsert(SavedLocation("gym", "Gym", 48.87, 2.30, 300))
            container.taskRepository.upsert(Task("t1", "Print slides", locationId = "office"))
            container.taskRepository.upsert(Task("t2", "Return key", locationId = "office", priority = TaskPriority.HIGH))
            container.taskRepository.upsert(Task("t3", "Bring towel", locationId = "gym"))
        }
        container.arrivalAlerts.setEnabled(true)
        awaitMain { container.arrivalAlerts.state.value.watchedCount == 2 }
        assertEquals(GeofenceBackend.PLATFORM, container.arrivalAlerts.state.value.backend)

        runBlocking { container.taskRepository.upsert(Task("t3", "Bring towel", locationId = "gym", completed = true)) }
        awaitMain { container.arrivalAlerts.state.value.watchedCount == 1 }

        // Three minutes pass: past the grace after registration.
        val store = SharedPreferencesArrivalAlertStore(app)
        val registration = store.registration()!!
        store.saveRegistration(registration.copy(fences = registration.fences.mapValues { (_, fence) -> fence.copy(registeredAt = fence.registeredAt.minusSeconds(180)) }))
        enter("office")
        awaitMain { notifications.allNotifications.isNotEmpty() }
        val alert = notifications.allNotifications.single()
        assertEquals("You are at Office", alert.extras.getCharSequence("android.title").toString())
        assertEquals(listOf("Return key", "Print slides"), alert.extras.getCharSequenceArray("android.textLines")!!.map { it.toString() })
        app.getSystemService(NotificationManager::class.java).cancelAll()
        enter("office")
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.allNotifications.size)

        alert.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity.ACTION_OPEN_LOCATIONS, opened.action)

        val registeredBefore = store.registration()!!.fullyRegisteredAt
        Thread.sleep(5)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        awaitMain { store.registration()?.fullyRegisteredAt?.isAfter(registeredBefore) == true }
        assertEquals(listOf("office"), store.registration()!!.fences.keys.toList())
    }

    /** J9 on the card: background location refused shows the blocked text; granted, it watches. */
    @Test
    fun cardWalksThePermissionChain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        runBlocking {
            container.locationRepository.upsert(SavedLocation("office", "Office", 48.8584, 2.2945, 150))
            container.locationRepository.upsert(SavedLocation("gym", "Gym", 48.87, 2.30, 300))
            container.taskRepository.upsert(Task("t1", "Print slides", locationId = "office"))
            container.taskRepository.upsert(Task("t3", "Bring towel", locationId = "gym"))
        }
        lateinit var activity: MainActivity
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).setAction(MainActivity.ACTION_OPEN_LOCATIONS)).use { scenario ->
            scenario.onActivity { activity = it }
            val switch = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)
            compose.awaitText("Arrival alerts")
            compose.onNode(switch).performClick()
            compose.awaitText("Allow location all the time?")
            compose.onNodeWithText("Continue").performClick()
            compose.waitForIdle()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            compose.awaitText("in the app settings.", substring = true)

            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
            compose.onNode(switch).performClick()
            compose.awaitText("Watching 2 places")
        }
    }
}
