/*
 * Turns the receiver's two broadcast kinds, Play Services geofence transitions and platform
 * proximity alerts, into arrival events chosen by intent action.
 */
package dev.belvovik.eunomia.arrival

import android.content.Intent
import android.location.LocationManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

/** Pure intent interpretation for the receiver. Anything else maps to null. */
fun parseArrivalEvent(intent: Intent): ArrivalEvent? = when (intent.action) {
    ArrivalAlertReceiver.ACTION_GEOFENCE_TRANSITION -> {
        val event = GeofencingEvent.fromIntent(intent)
        when {
            event == null -> null
            // Only the not-available error becomes EngineUnavailable; any other error yields null.
            event.hasError() -> ArrivalEvent.EngineUnavailable.takeIf {
                event.errorCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE
            }
            // An enter transition yields Entered with every triggering request id; an empty list
            // yields null.
            event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ->
                event.triggeringGeofences
                    .orEmpty()
                    .map { it.requestId }
                    .takeIf { it.isNotEmpty() }
                    ?.let(ArrivalEvent::Entered)
            else -> null
        }
    }
    ArrivalAlertReceiver.ACTION_PROXIMITY_ALERT -> {
        // The id is the URI's scheme-specific part, e.g. "eunomia-arrival:home" gives "home"; an
        // exit or a missing id yields null.
        val locationId = intent.data?.schemeSpecificPart
        val entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
        if (!locationId.isNullOrEmpty() && entering) ArrivalEvent.Entered(listOf(locationId)) else null
    }
    else -> null
}
