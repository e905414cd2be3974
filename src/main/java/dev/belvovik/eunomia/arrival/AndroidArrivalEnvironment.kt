/*
 * Answers the arrival feature's system questions from live Android state: permission readiness,
 * which geofence backend can run, whether the platform engine has a location source, and an epoch
 * string. Each call reads the system afresh, and nothing is cached.
 */
package dev.belvovik.eunomia.arrival

import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/** Real system reads behind [ArrivalEnvironment]. */
class AndroidArrivalEnvironment(
    private val context: Context,
) : ArrivalEnvironment {
    override fun readiness(): ArrivalReadiness = ArrivalPermissions.readiness(context)

    /**
     * Play Services is picked only when availability is exactly SUCCESS; any other result falls
     * back to the platform backend.
     */
    override fun availableBackend(): GeofenceBackend = if (
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
        ConnectionResult.SUCCESS
    ) {
        GeofenceBackend.PLAY_SERVICES
    } else {
        GeofenceBackend.PLATFORM
    }

    override fun platformEngineHasLocationSource(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From S on, no provider query is made.
            true
        } else {
            // Before S, a missing LocationManager or an absent network provider both give false.
            context.getSystemService(LocationManager::class.java)
                ?.allProviders?.contains(LocationManager.NETWORK_PROVIDER) == true
        }

    override fun epoch(): String {
        val bootCount = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
        val lastUpdate = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
        }.getOrDefault(0L)
        // Boot count and last update time joined by a colon, e.g. "7:0" when the update time could
        // not be read; it changes after a reboot or an app update.
        return "$bootCount:$lastUpdate"
    }
}
