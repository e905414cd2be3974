package dev.belvovik.eunomia.arrival

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import androidx.core.location.LocationManagerCompat
import dev.belvovik.eunomia.domain.location.ArrivalFence

/**
 * Fences held as the platform's proximity alerts, one per location, each with its own
 * `eunomia-arrival:<location id>` PendingIntent to [ArrivalAlertReceiver].
 */
class PlatformProximityGeofencer(private val context: Context) : Geofencer {
    private val locationManager: LocationManager? = context.getSystemService(LocationManager::class.java)

    private fun pendingIntent(locationId: String, flags: Int): PendingIntent? = PendingIntent.getBroadcast(
        context,
        0,
        Intent(context, ArrivalAlertReceiver::class.java)
            .setAction(ArrivalAlertReceiver.ACTION_PROXIMITY_ALERT)
            .setData(Uri.fromParts(ArrivalAlertReceiver.PROXIMITY_URI_SCHEME, locationId, null)),
        // Mutable: the platform adds KEY_PROXIMITY_ENTERING.
        flags or PendingIntent.FLAG_MUTABLE,
    )

    override suspend fun add(fences: List<ArrivalFence>): GeofenceAddResult {
        val manager = locationManager ?: return GeofenceAddResult.FAILED
        if (!LocationManagerCompat.isLocationEnabled(manager)) return GeofenceAddResult.LOCATION_OFF
        return try {
            fences.forEach {
                val intent = pendingIntent(it.locationId, PendingIntent.FLAG_UPDATE_CURRENT)!!
                manager.addProximityAlert(it.latitude, it.longitude, it.radiusMeters.toFloat(), -1, intent)
            }
            GeofenceAddResult.ADDED
        } catch (_: SecurityException) {
            GeofenceAddResult.NOT_PERMITTED
        } catch (_: IllegalArgumentException) {
            GeofenceAddResult.FAILED
        }
    }

    override suspend fun remove(locationIds: Collection<String>) {
        val manager = locationManager ?: return
        locationIds.forEach { id ->
            val intent = pendingIntent(id, PendingIntent.FLAG_NO_CREATE) ?: return@forEach
            runCatching { manager.removeProximityAlert(intent) }
            intent.cancel()
        }
    }
}
