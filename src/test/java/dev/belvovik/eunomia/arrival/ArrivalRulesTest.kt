package dev.belvovik.eunomia.arrival

import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.EunomiaApplication
import dev.belvovik.eunomia.domain.location.ArrivalAlertPolicy
import dev.belvovik.eunomia.domain.location.ArrivalFence
import dev.belvovik.eunomia.domain.location.planArrivalFences
import dev.belvovik.eunomia.domain.location.planFenceReconcile
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import java.time.Instant
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ArrivalRulesTest {
    private val t0 = Instant.parse("2026-12-16T10:00:00Z")

    private fun place(id: String, name: String = id, radius: Int = 200) = SavedLocation(id, name, 1.0, 2.0, radius)

    @Test
    fun planRanksBySoonestDueThenTaskCountThenNameAndCountsWhatTheCapLeavesOut() {
        val places = listOf(place("a", "Zoo", radius = 20), place("b", "Bank"), place("c", "Cafe"), place("d", "Dock").copy(deletedAt = t0), place("e"))
        val tasks = listOf(
            Task("1", "x", locationId = "a", dueDate = t0.plusSeconds(60)),
            Task("2", "x", locationId = "b"), Task("3", "x", locationId = "b"),
            Task("4", "x", locationId = "c"),
            Task("5", "x", locationId = "d"),
            Task("6", "x", locationId = "e", completed = true),
        )
        val plan = planArrivalFences(places, tasks, cap = 2)
        assertEquals(listOf("a", "b"), plan.fences.map { it.locationId })
        assertEquals(100, plan.fences.first().radiusMeters)
        assertEquals(1, plan.unwatchedCount)
    }

    @Test
    fun reconcileRemovesChangedOrGoneFencesAndAddsNewOrChangedOnes() {
        val kept = ArrivalFence("k", 1.0, 1.0, 100)
        val moved = ArrivalFence("m", 1.0, 1.0, 100)
        val diff = planFenceReconcile(listOf(kept, moved.copy(radiusMeters = 300), ArrivalFence("n", 0.0, 0.0, 100)), listOf(ArrivalFence("z", 0.0, 0.0, 100), kept, moved))
        assertEquals(listOf("m", "z"), diff.remove)
        assertEquals(listOf("m", "n"), diff.add.map { it.locationId })
    }

    @Test
    fun policyKeepsTheGraceAfterRegistrationAndAnHourBetweenAlerts() {
        assertFalse(ArrivalAlertPolicy.shouldAlert(t0.plusSeconds(119), t0, null))
        assertTrue(ArrivalAlertPolicy.shouldAlert(t0.plusSeconds(120), t0, null))
        assertFalse(ArrivalAlertPolicy.shouldAlert(t0.plusSeconds(3_000), t0, t0.plusSeconds(600)))
        assertTrue(ArrivalAlertPolicy.shouldAlert(t0.plusSeconds(4_200), t0, t0.plusSeconds(600)))
        assertFalse(ArrivalAlertPolicy.shouldAlert(t0, null, null))
    }

    @Test
    fun onlyProximityEntriesWithALocationBecomeArrivals() {
        fun proximity(id: String, entering: Boolean) = Intent(ArrivalAlertReceiver.ACTION_PROXIMITY_ALERT)
            .setData(Uri.fromParts(ArrivalAlertReceiver.PROXIMITY_URI_SCHEME, id, null))
            .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering)
        assertEquals(ArrivalEvent.Entered(listOf("home")), parseArrivalEvent(proximity("home", true)))
        assertNull(parseArrivalEvent(proximity("home", false)))
        assertNull(parseArrivalEvent(proximity("", true)))
        assertNull(parseArrivalEvent(Intent("other.ACTION")))
    }

    @Test
    fun storeRoundTripsTheRegistrationAndMarksItStale() {
        val app = ApplicationProvider.getApplicationContext<EunomiaApplication>()
        // The app's alert manager reconciles this store in the background at start, and would drop
        // a registration saved while alerts are off; stop it first.
        runBlocking { app.applicationScope.coroutineContext.job.cancelAndJoin() }
        val store = SharedPreferencesArrivalAlertStore(app)
        val registration = FenceRegistration(
            GeofenceBackend.PLATFORM, "3:42", t0, fences = mapOf("a" to RegisteredFence(ArrivalFence("a", 1.5, -2.5, 150), t0.plusSeconds(5))),
        )
        store.saveRegistration(registration)
        assertEquals(registration, store.registration())
        store.markStale()
        assertEquals(registration.copy(stale = true), store.registration())
        store.saveRegistration(null)
        assertNull(store.registration())
        store.setLastAlertedAt("a", t0)
        assertEquals(t0, store.lastAlertedAt("a"))
    }
}
