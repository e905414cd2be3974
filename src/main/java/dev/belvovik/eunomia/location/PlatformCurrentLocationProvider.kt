package dev.belvovik.eunomia.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.SystemClock

import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

import dev.belvovik.eunomia.domain.location.GeoPoint

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Android [CurrentLocationProvider] backed by [LocationManagerCompat].
 *
 * Grants are read live via [ContextCompat.checkSelfPermission], so a grant or revocation takes
 * effect on the next call with no cached state to drift out of sync.
 *
 * [currentLocation] builds a preference list — fused, then gps, then network — filtered to
 * permission and the provider actually being enabled. It takes a *fresh* fix from the first usable
 * provider and reaches for cache only when that comes back empty or times out. The fused provider
 * is only considered from [Build.VERSION_CODES.S], so below that the preference list is just gps
 * then network.
 */
class PlatformCurrentLocationProvider(
    private val context: Context,
    /**
     * How long the fresh fix may take before falling back to a cached one.
     */
    private val timeoutMillis: Long = 20_000L,
    /**
     * The oldest a cached fix may be and still count as an answer. This is consulted only after a
     * live request fails, so a stale fix can never displace a fresh one — it can only replace the
     * absence of any answer.
     */
    private val maxLastKnownAgeMillis: Long = 10 * 60 * 1000L,
) : CurrentLocationProvider {

    private val locationManager: LocationManager? =
        context.getSystemService(LocationManager::class.java)

    /**
     * A fine grant alone is enough, since it implies coarse access.
     */
    override fun hasPermission(): Boolean = hasPreciseLocation() || isGranted(ACCESS_COARSE_LOCATION)

    override fun hasPreciseLocation(): Boolean = isGranted(ACCESS_FINE_LOCATION)

    @SuppressLint("MissingPermission") // both paths are gated on hasPermission() above
    override suspend fun currentLocation(): LocationFix {
        if (!hasPermission()) return LocationFix.PermissionDenied
        // This is null when the system service is absent, and that case is reported as Unavailable
        // rather than LocationOff.
        val manager = locationManager ?: return LocationFix.Unavailable
        // The device-wide location switch is checked before any provider.
        if (!LocationManagerCompat.isLocationEnabled(manager)) return LocationFix.LocationOff

        val providers = usableProviders(manager)
        // With only a coarse grant and only gps enabled, this list is empty and the result is
        // LocationOff.
        if (providers.isEmpty()) return LocationFix.LocationOff

        // Fresh from the best provider; on a null or timeout, fall back to the newest cached fix.
        val fix = withTimeoutOrNull(timeoutMillis) {
            // Only the first, best provider is asked for a fresh fix. When the timeout fires, the
            // continuation is cancelled, and that cancels the platform request through the signal.
            requestFix(manager, providers.first())
        } ?: newestLastKnown(manager, providers) ?: return LocationFix.Unavailable

        // Accuracy is null when the fix carries none, rather than a meaningless 0.
        return LocationFix.Found(
            GeoPoint(fix.latitude, fix.longitude),
            fix.accuracy.takeIf { fix.hasAccuracy() },
        )
    }

    /**
     * Enabled providers from [LocationManager.getProviders], best first, of the ones we want.
     *
     * "fused" is only used from `Build.VERSION_CODES.S`; "gps" only with a precise grant.
     */
    private fun usableProviders(manager: LocationManager): List<String> {
        // true = only providers the framework reports as enabled.
        val enabled = manager.getProviders(true).toSet()
        return buildList {
            // Insertion order is the preference order that currentLocation relies on when it takes
            // first().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && LocationManager.FUSED_PROVIDER in enabled
            ) {
                add(LocationManager.FUSED_PROVIDER)
            }
            // An enabled gps provider is skipped without a fine grant, so coarse-only callers fall
            // through to network.
            if (hasPreciseLocation() && LocationManager.GPS_PROVIDER in enabled) {
                add(LocationManager.GPS_PROVIDER)
            }
            if (LocationManager.NETWORK_PROVIDER in enabled) add(LocationManager.NETWORK_PROVIDER)
        }
    }

    /** Suspends until [provider] produces a fresh fix, or null if it produces none. */
    @SuppressLint("MissingPermission") // only reached after hasPermission() in currentLocation()
    private suspend fun requestFix(manager: LocationManager, provider: String): Location? =
        suspendCancellableCoroutine { cont ->
            val cancellationSignal = CancellationSignal()
            // This stops the platform request once the caller gives up, so a timed-out request
            // does not keep the provider running.
            cont.invokeOnCancellation { cancellationSignal.cancel() }
            // Delivered on the main thread.
            LocationManagerCompat.getCurrentLocation(
                manager,
                provider,
                cancellationSignal,
                ContextCompat.getMainExecutor(context),
            ) { location ->
                // A late callback can arrive after the timeout has cancelled the continuation;
                // only resume while it is still active.
                if (cont.isActive) cont.resume(location)
            }
        }

    /**
     * The newest cached fix from [providers] that is recent enough to trust, or null.
     *
     * This runs only *after* a live request came back empty, so a cached fix never displaces a
     * fresh one. Ages are measured with [Location.getElapsedRealtimeNanos] rather than
     * [Location.getTime], so wall-clock changes do not affect them.
     */
    private fun newestLastKnown(manager: LocationManager, providers: List<String>): Location? {
        val now = SystemClock.elapsedRealtimeNanos()
        // Ages are compared in whole milliseconds, truncated by the division. With the default of
        // 600_000 ms, a fix taken 300 s ago (300_000_000_000 ns) gives 300_000 and qualifies.
        // Among qualifying fixes, the one with the largest elapsedRealtimeNanos is returned.
        return providers
            .mapNotNull { provider ->
                // One broken source must not cost us the others.
                runCatching { manager.getLastKnownLocation(provider) }.getOrNull()
            }
            .filter { (now - it.elapsedRealtimeNanos) / 1_000_000 <= maxLastKnownAgeMillis }
            .maxByOrNull { it.elapsedRealtimeNanos }
    }

    // Read live so a grant/revoke is reflected immediately on the next call.
    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
