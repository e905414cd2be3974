/*
 * Persists the arrival-alert settings in one private SharedPreferences file and rebuilds them on
 * read. The enabled flag is mirrored in a StateFlow so observers get changes. The fence
 * registration is stored as a single JSON string. A StoredRegistration mirror type converts it to
 * and from the domain model. Per-location alert times are stored as epoch-millis longs under
 * prefixed keys.
 */
package dev.belvovik.eunomia.arrival

import android.content.Context
import dev.belvovik.eunomia.domain.location.ArrivalFence
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * SharedPreferences-backed [ArrivalAlertStore]: on/off, the persisted [FenceRegistration] (JSON),
 * and per-location last-alerted timestamps. Registration writes `commit()` synchronously.
 */
class SharedPreferencesArrivalAlertStore(context: Context) : ArrivalAlertStore {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Unknown fields in stored JSON are skipped rather than failing the decode. Defaults such as
     * stale=false are still written out.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Seeded once from disk at construction and reads false when nothing is stored; later changes
     * reach it only through setEnabled.
     */
    private val _enabled = MutableStateFlow(prefs.getBoolean(KEY_ENABLED, false))
    override val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

    override fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
        // The flow updates right away, while apply() queues the disk write in the background.
        _enabled.value = enabled
    }

    override fun registration(): FenceRegistration? {
        val raw = prefs.getString(KEY_REGISTRATION, null) ?: return null
        // Any decode failure, including an unknown backend name rejected by valueOf, becomes null.
        // An unreadable entry therefore behaves like no registration.
        return runCatching { json.decodeFromString(StoredRegistration.serializer(), raw).toDomain() }.getOrNull()
    }

    override fun saveRegistration(registration: FenceRegistration?) {
        val editor = prefs.edit()
        if (registration == null) {
            editor.remove(KEY_REGISTRATION)
        } else {
            editor.putString(
                KEY_REGISTRATION,
                json.encodeToString(StoredRegistration.serializer(), StoredRegistration.from(registration)),
            )
        }
        // commit() blocks the calling thread until the write finishes. A registration read right
        // after this returns sees the new value.
        editor.commit() // synchronous write
    }

    override fun markStale() {
        // Read-modify-write that does nothing when no registration is stored or it can't be
        // decoded.
        val current = registration() ?: return
        saveRegistration(current.copy(stale = true))
    }

    override fun lastAlertedAt(locationId: String): Instant? {
        // -1 marks a location that was never alerted. For example, location "home" is read from
        // key "last_alerted:home".
        val millis = prefs.getLong(KEY_ALERTED_PREFIX + locationId, -1L)
        return if (millis < 0) null else Instant.ofEpochMilli(millis)
    }

    override fun setLastAlertedAt(locationId: String, at: Instant) {
        prefs.edit().putLong(KEY_ALERTED_PREFIX + locationId, at.toEpochMilli()).commit()
    }

    @Serializable
    private data class StoredFence(
        val locationId: String,
        val latitude: Double,
        val longitude: Double,
        val radiusMeters: Int,
        val registeredAtMillis: Long,
    )

    @Serializable
    private data class StoredRegistration(
        val backend: String,
        val epoch: String,
        val fullyRegisteredAtMillis: Long,
        val stale: Boolean = false,
        val fences: List<StoredFence>,
    ) {
        /**
         * The map is keyed by each fence's locationId. If two stored fences share an id, the later
         * one wins.
         */
        fun toDomain(): FenceRegistration = FenceRegistration(
            backend = GeofenceBackend.valueOf(backend),
            epoch = epoch,
            fullyRegisteredAt = Instant.ofEpochMilli(fullyRegisteredAtMillis),
            stale = stale,
            fences = fences.associate { f ->
                f.locationId to RegisteredFence(
                    fence = ArrivalFence(f.locationId, f.latitude, f.longitude, f.radiusMeters),
                    registeredAt = Instant.ofEpochMilli(f.registeredAtMillis),
                )
            },
        )

        companion object {
            // Only the map's values are stored. The key is rebuilt on load from fence.locationId.
            fun from(registration: FenceRegistration) = StoredRegistration(
                backend = registration.backend.name,
                epoch = registration.epoch,
                fullyRegisteredAtMillis = registration.fullyRegisteredAt.toEpochMilli(),
                stale = registration.stale,
                fences = registration.fences.values.map { rf ->
                    StoredFence(
                        locationId = rf.fence.locationId,
                        latitude = rf.fence.latitude,
                        longitude = rf.fence.longitude,
                        radiusMeters = rf.fence.radiusMeters,
                        registeredAtMillis = rf.registeredAt.toEpochMilli(),
                    )
                },
            )
        }
    }

    private companion object {
        const val PREFS_NAME = "arrival_alerts"
        const val KEY_ENABLED = "enabled"
        const val KEY_REGISTRATION = "registration"
        const val KEY_ALERTED_PREFIX = "last_alerted:"
    }
}
