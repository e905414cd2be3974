package dev.belvovik.eunomia.arrival

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dev.belvovik.eunomia.EunomiaApplication
import kotlinx.coroutines.launch

/** Receives both backends' pending intents, maps them through [parseArrivalEvent], hands them to the application orchestrator, then finishes the pending result after the entire handling call completes. */
class ArrivalAlertReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event = parseArrivalEvent(intent) ?: return
        val application = context.applicationContext as? EunomiaApplication ?: return
        // goAsync is called only after both early returns, so every pending result it opens
        // reaches finish().
        val result = goAsync()
        application.applicationScope.launch {
            try {
                application.container.arrivalAlerts.handle(event)
            } finally {
                // finally releases the broadcast even when handling throws or the coroutine is
                // cancelled.
                result.finish()
            }
        }
    }

    companion object {
        const val ACTION_GEOFENCE_TRANSITION = "dev.belvovik.eunomia.action.GEOFENCE_TRANSITION"
        const val ACTION_PROXIMITY_ALERT = "dev.belvovik.eunomia.action.PROXIMITY_ALERT"
        /**
         * The proximity intent's data URI uses this scheme, and its scheme-specific part carries
         * the location ID.
         */
        const val PROXIMITY_URI_SCHEME = "eunomia-arrival"
    }
}
