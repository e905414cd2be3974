package dev.belvovik.eunomia.arrival

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import dev.belvovik.eunomia.domain.location.ArrivalFence
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** Fences held by Play Services' geofencing client; transitions arrive at [ArrivalAlertReceiver]. */
class PlayServicesGeofencer(private val context: Context) : Geofencer {
    private val client by lazy { LocationServices.getGeofencingClient(context) }

    private val pendingIntent: PendingIntent by lazy {
        PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, ArrivalAlertReceiver::class.java).setAction(ArrivalAlertReceiver.ACTION_GEOFENCE_TRANSITION),
            // Mutable: Play Services fills in the triggering fences.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
    }

    override suspend fun add(fences: List<ArrivalFence>): GeofenceAddResult {
        val request = GeofencingRequest.Builder()
            .setInitialTrigger(0)
            .addGeofences(
                fences.map {
                    Geofence.Builder()
                        .setRequestId(it.locationId)
                        .setCircularRegion(it.latitude, it.longitude, it.radiusMeters.toFloat())
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        .build()
                },
            )
            .build()
        return try {
            client.addGeofences(request, pendingIntent).await()
            GeofenceAddResult.ADDED
        } catch (_: SecurityException) {
            GeofenceAddResult.NOT_PERMITTED
        } catch (e: ApiException) {
            if (e.statusCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) GeofenceAddResult.LOCATION_OFF else GeofenceAddResult.FAILED
        }
    }

    override suspend fun remove(locationIds: Collection<String>) {
        if (locationIds.isEmpty()) return
        runCatching { client.removeGeofences(locationIds.toList()).await() }
    }

    private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
        addOnCompleteListener { task ->
            val error = task.exception
            if (error == null) continuation.resume(task.result) else continuation.resumeWithException(error)
        }
    }
}
