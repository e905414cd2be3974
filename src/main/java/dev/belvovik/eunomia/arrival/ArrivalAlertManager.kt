package dev.belvovik.eunomia.arrival

import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.domain.location.ArrivalAlertPolicy
import dev.belvovik.eunomia.domain.location.arrivalTaskOrder
import dev.belvovik.eunomia.domain.location.isOpenAt
import dev.belvovik.eunomia.domain.location.planArrivalFences
import dev.belvovik.eunomia.domain.location.planFenceReconcile
import java.time.Clock
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The single orchestrator for "near an open task" alerts. Recomputes
 * the wanted fence set whenever tasks/locations change or the master toggle flips,
 * diff-reconciles the OS geofences against the persisted registration, and
 * re-imposes the whole set after a reboot/app-update.
 *
 * Reconciles are serialized by one [Mutex], so OS calls and state updates never
 * interleave. The data-change pipeline is combine + [conflate] + a single collector.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ArrivalAlertManager(
    private val taskRepository: TaskRepository,
    private val locationRepository: LocationRepository,
    private val store: ArrivalAlertStore,
    private val environment: ArrivalEnvironment,
    private val geofencer: (GeofenceBackend) -> Geofencer,
    private val notifier: ArrivalNotifier,
    private val scope: CoroutineScope,
    private val clock: Clock = Clock.systemUTC(),
) : ArrivalAlertsController {

    private val mutex = Mutex()
    /**
     * One buffered slot with DROP_OLDEST means tryEmit never fails, and several refresh calls made
     * while a reconcile is pending collapse into one.
     */
    private val refreshRequests = MutableSharedFlow<Unit>(
        replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private val _state = MutableStateFlow(ArrivalAlertsState(enabled = store.enabled.value))
    override val state: StateFlow<ArrivalAlertsState> = _state.asStateFlow()

    /** Start the data-change reconcile pipeline. Call once. */
    fun start() {
        val dataChanges = store.enabled.flatMapLatest { enabled ->
            if (enabled) {
                combine(taskRepository.observeTasks(), locationRepository.observeLocations()) { _, _ -> Unit }
            } else {
                // One emission is enough for reconcile to tear down fences and publish the
                // disabled state.
                flowOf(Unit) // re-emit on toggle-off so a `false` state is published
            }
        }
        scope.launch {
            // conflate keeps at most one pending trigger while a reconcile runs, so a burst of
            // data changes costs one extra pass, not one pass per change.
            merge(dataChanges, refreshRequests).conflate().collect { reconcile() }
        }
    }

    /** Re-impose the fence set after a reboot or app update. */
    suspend fun onRebootOrUpdate() {
        // Marking stale forces needsFullRegistration to return true, so the whole set is removed
        // and re-added.
        store.markStale()
        reconcile()
    }

    /** Handle one inbound event from the platform glue layer. */
    suspend fun handle(event: ArrivalEvent) {
        when (event) {
            is ArrivalEvent.Entered -> onEntered(event.locationIds)
            ArrivalEvent.EngineUnavailable -> {
                // Flag everything stale so the reconcile re-imposes the whole set,
                // then publish the state.
                store.markStale()
                reconcile()
            }
        }
    }

    /**
     * Converge the OS geofence set toward the wanted set. Idempotent and serialized;
     * the platform glue calls this freely.
     */
    suspend fun reconcile() {
        mutex.withLock {
            val enabled = store.enabled.value
            var registration = store.registration()

            // Nothing is registered and alerts are off, so the environment is not queried at all.
            if (!enabled && registration == null) {
                _state.value = ArrivalAlertsState(enabled = false)
                return
            }

            val now = clock.instant()
            val backend = environment.availableBackend()

            // This runs before the readiness check so that a stale or switched registration is
            // dropped even when alerts are about to be torn down or held.
            if (registration != null && registration.needsFullRegistration(backend, environment.epoch(), now)) {
                // Backend switched, epoch changed, stale, or the Play-Services
                // entries are due their re-assertion: drop the whole set so it is
                // re-imposed from scratch and nothing double-registers.
                geofencer(registration.backend).remove(registration.fences.keys)
                store.saveRegistration(null)
                registration = null
            }

            val readiness = environment.readiness()
            // LOCATION_OFF passes this check so the registration can be held below rather than
            // torn down.
            if (!enabled || (readiness != ArrivalReadiness.READY && readiness != ArrivalReadiness.LOCATION_OFF)) {
                // Off, or missing permission: tear everything down (masked state).
                if (registration != null) {
                    geofencer(registration.backend).remove(registration.fences.keys)
                    store.saveRegistration(null)
                }
                _state.value = ArrivalAlertsState(enabled, readiness, backend)
                return
            }

            // Data is read fresh here because a refresh trigger carries none, and conflation may
            // have skipped intermediate emissions.
            val locations = locationRepository.observeLocations().first()
            val tasks = taskRepository.observeTasks().first()
            val plan = planArrivalFences(locations, tasks)

            // The registration may already have been dropped above, in which case nothing is armed
            // until location returns.
            if (readiness == ArrivalReadiness.LOCATION_OFF) {
                // Device location is off: hold the registration untouched so
                // nothing churns.
                _state.value = ArrivalAlertsState(
                    enabled = true,
                    readiness = readiness,
                    backend = backend,
                    watchedCount = registration?.fences?.size ?: 0,
                    unwatchedCount = plan.unwatchedCount,
                )
                return
            }

            // A kept registration keeps its fullyRegisteredAt, so the 24-hour re-assertion counts
            // from the last full registration, not from the last diff.
            val active = registration ?: FenceRegistration(
                backend = backend,
                epoch = environment.epoch(),
                fullyRegisteredAt = now,
                fences = emptyMap(),
            )
            val diff = planFenceReconcile(plan.fences, active.fences.values.map { it.fence })

            if (diff.remove.isNotEmpty()) geofencer(backend).remove(diff.remove)

            // All-or-nothing: added fences count as registered only if the whole add succeeded.
            val addResult = if (diff.add.isEmpty()) GeofenceAddResult.ADDED else geofencer(backend).add(diff.add)
            val addedRegistered = if (addResult == GeofenceAddResult.ADDED) {
                // A failed add records nothing, so the next reconcile sees the same fences missing
                // and retries them.
                diff.add.associate { it.locationId to RegisteredFence(it, now) }
            } else {
                emptyMap()
            }

            // Removed ids leave the map whether or not the OS call succeeded.
            val newRegistration = active.copy(
                fences = active.fences.minus(diff.remove.toSet()) + addedRegistered,
            )
            // Skips the write when nothing changed; a first pass with nothing to add still saves
            // an empty registration.
            if (newRegistration != registration) store.saveRegistration(newRegistration)

            // The add call can reveal location being off even when readiness said READY.
            val finalReadiness = if (addResult == GeofenceAddResult.LOCATION_OFF) {
                ArrivalReadiness.LOCATION_OFF
            } else {
                readiness
            }
            val registrationFailed = addResult == GeofenceAddResult.FAILED ||
                    addResult == GeofenceAddResult.NOT_PERMITTED
            // Flags a platform engine that has no location source to drive its fences.
            val bareLocationHint =
                backend == GeofenceBackend.PLATFORM && !environment.platformEngineHasLocationSource()

            _state.value = ArrivalAlertsState(
                enabled = true,
                readiness = finalReadiness,
                backend = backend,
                watchedCount = newRegistration.fences.size,
                unwatchedCount = plan.unwatchedCount,
                registrationFailed = registrationFailed,
                fallbackMayNotFire = bareLocationHint,
            )
        }
    }

    override fun setEnabled(enabled: Boolean) {
        store.setEnabled(enabled)
        _state.update { it.copy(enabled = enabled) }
    }

    override fun refresh() {
        refreshRequests.tryEmit(Unit)
    }

    private suspend fun onEntered(locationIds: List<String>) {
        if (!store.enabled.value) return // late buffered events after toggle-off
        val registration = store.registration() ?: return
        val now = clock.instant()
        // Read the task list fresh at alert time.
        val tasks = taskRepository.observeTasks().first()
        // A location listed twice in one event alerts at most once.
        locationIds.distinct().forEach { locationId ->
            if (!ArrivalAlertPolicy.shouldAlert(
                    now = now,
                    registeredAt = registration.fences[locationId]?.registeredAt,
                    lastAlertedAt = store.lastAlertedAt(locationId),
                )
            ) return@forEach
            val location = locationRepository.getLocation(locationId) ?: return@forEach
            if (location.deletedAt != null) return@forEach
            val openTasks = tasks.filter { it.isOpenAt(locationId) }.sortedWith(arrivalTaskOrder)
            if (openTasks.isEmpty()) return@forEach
            // If the notification is not shown, the cooldown is left unchanged, so the next entry
            // can alert again.
            if (notifier.show(location, openTasks)) {
                // Only a shown alert consumes the cooldown.
                store.setLastAlertedAt(locationId, now)
            }
        }
    }

    private fun FenceRegistration.needsFullRegistration(
        backend: GeofenceBackend,
        epoch: String,
        now: Instant,
    ): Boolean = stale ||
        this.backend != backend ||
        this.epoch != epoch ||
        (backend == GeofenceBackend.PLAY_SERVICES &&
            Duration.between(fullyRegisteredAt, now) >= PLAY_REASSERT_INTERVAL)

    companion object {
        /** How often the Play-Services backend drops and re-imposes its whole set. */
        val PLAY_REASSERT_INTERVAL: Duration = Duration.ofHours(24)
    }
}
