/*
 * Combines saved places, tasks and the device position into one UI state. The two repository flows
 * and the private position flow feed combine, and buildSections turns each triple into sorted
 * sections. locate and onPermissionResult are the only writers of position. toggleCompleted writes
 * back through the task repository, whose flow then rebuilds the state. Arrival-alert calls pass
 * straight to the controller.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.belvovik.eunomia.arrival.ArrivalAlertsController
import dev.belvovik.eunomia.arrival.ArrivalAlertsState
import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.domain.location.GeoPoint
import dev.belvovik.eunomia.domain.location.arrivalTaskOrder
import dev.belvovik.eunomia.domain.location.isOpenAt
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task
import dev.belvovik.eunomia.location.CurrentLocationProvider
import dev.belvovik.eunomia.location.LocationFix
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The saved places with their open tasks, where the device is, and the arrival alerts' controls. */
class LocationsViewModel(
    private val taskRepository: TaskRepository,
    locationRepository: LocationRepository,
    private val currentLocationProvider: CurrentLocationProvider,
    private val arrivalAlerts: ArrivalAlertsController,
) : ViewModel() {
    /**
     * Starts as NotRequested, so the card first shows its intro and check button.
     */
    private val position = MutableStateFlow<PositionState>(PositionState.NotRequested)

    /**
     * combine emits only after all three flows have emitted, so the initial LocationsUiState()
     * stands until then. After that, any change recomputes every section. Eagerly starts
     * collecting when the view model is built and keeps collecting until viewModelScope is
     * cancelled.
     */
    val uiState: StateFlow<LocationsUiState> =
        combine(locationRepository.observeLocations(), taskRepository.observeTasks(), position) { locations, tasks, position ->
            LocationsUiState(isLoading = false, position = position, sections = buildSections(locations, tasks, position))
        }.stateIn(viewModelScope, SharingStarted.Eagerly, LocationsUiState())

    val arrivalAlertsState: StateFlow<ArrivalAlertsState> = arrivalAlerts.state

    fun setArrivalAlertsEnabled(enabled: Boolean) = arrivalAlerts.setEnabled(enabled)

    fun refreshArrivalAlerts() = arrivalAlerts.refresh()

    /**
     * Only the write happens here. The flipped flag reaches the screen when observeTasks emits
     * again.
     */
    fun toggleCompleted(task: Task) {
        viewModelScope.launch { taskRepository.upsert(task.copy(completed = !task.completed)) }
    }

    fun onPermissionResult(granted: Boolean) {
        if (granted) locate() else position.value = PositionState.PermissionDenied
    }

    /** One fix; a second call while one runs does nothing. */
    fun locate() {
        // Locating is set before launching, so a second tap in the same frame hits this guard and
        // only one provider request runs at a time.
        if (position.value == PositionState.Locating) return
        position.value = PositionState.Locating
        viewModelScope.launch {
            // Each LocationFix maps to the PositionState of the same meaning. A Found fix keeps
            // its point and accuracy.
            position.value = when (val fix = currentLocationProvider.currentLocation()) {
                is LocationFix.Found -> PositionState.Located(fix.point, fix.accuracyMeters)
                LocationFix.PermissionDenied -> PositionState.PermissionDenied
                LocationFix.LocationOff -> PositionState.LocationOff
                LocationFix.Unavailable -> PositionState.Unavailable
            }
        }
    }

    companion object {
        /**
         * One section per saved, undeleted place with its open tasks in arrival order; with a fix,
         * nearest first, otherwise by name.
         */
        internal fun buildSections(locations: List<SavedLocation>, tasks: List<Task>, position: PositionState): List<LocationSection> {
            // Without a fix, here is null, so every distance stays null and the sort falls back to
            // names.
            val here = (position as? PositionState.Located)?.point
            // With a fix, Office at 300 m and Gym at 120 m come out Gym, Office. Equal distances,
            // or no fix at all (all nulls compare equal), order by lowercased name, so "bank"
            // comes before "Office".
            return locations
                .filter { it.deletedAt == null }
                .map { location ->
                    LocationSection(
                        location = location,
                        openTasks = tasks.filter { it.isOpenAt(location.id) }.sortedWith(arrivalTaskOrder),
                        distanceMeters = here?.distanceTo(GeoPoint(location.latitude, location.longitude)),
                    )
                }
                .sortedWith(compareBy<LocationSection, Double?>(nullsLast()) { it.distanceMeters }.thenBy { it.location.name.lowercase(Locale.ROOT) })
        }
    }
}
