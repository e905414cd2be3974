/*
 * Holds the form state for adding or editing a saved location and exposes it as a read-only
 * StateFlow. The state is first loaded from the repository in init; the edit methods then replace
 * it through atomic `update` calls. Coordinates can come from typed text, a map pin or a device
 * fix. `save` and `delete` write to the repository on viewModelScope and raise the isSaved or
 * isDeleted flag only after that write returns.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.domain.location.CoordinateParser
import dev.belvovik.eunomia.domain.location.GeoPoint
import dev.belvovik.eunomia.domain.location.RadiusSteps
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.location.CurrentLocationProvider
import dev.belvovik.eunomia.location.LocationFix
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Add/edit a saved location: name, coordinates, radius. */
class LocationEditViewModel(
    private val locationRepository: LocationRepository,
    private val locationProvider: CurrentLocationProvider,
    private val locationId: String?,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LocationEditUiState())
    val uiState: StateFlow<LocationEditUiState> = _uiState.asStateFlow()

    /**
     * If locationId is null or the repository finds nothing, only isLoading is cleared, so the
     * form starts blank; `save` still reuses a non-null locationId as the new record's id.
     */
    init {
        viewModelScope.launch {
            val existing = locationId?.let { locationRepository.getLocation(it) }
            _uiState.update { state ->
                if (existing != null) {
                    state.copy(
                        isLoading = false,
                        originalLocation = existing,
                        name = existing.name,
                        coordinatesText = CoordinateParser.format(GeoPoint(existing.latitude, existing.longitude)),
                        radiusMeters = existing.radiusMeters,
                    )
                } else {
                    state.copy(isLoading = false)
                }
            }
        }
    }

    fun updateName(value: String) {
        // Input is cut to 100 characters, and editing clears any earlier empty-name error.
        _uiState.update { it.copy(name = value.take(MAX_NAME_LENGTH), nameError = false) }
    }

    fun updateCoordinates(value: String) {
        _uiState.update { it.copy(coordinatesText = value, coordinatesError = false) }
    }

    /** A pin dropped on the map fills the coordinates field and sets the radius. */
    fun applyMapPin(point: GeoPoint, radiusMeters: Int) {
        // Bad input is silently ignored: a valid point with a radius of 20 or 60,000 leaves the
        // state unchanged.
        if (!point.isValid || radiusMeters !in 25..50_000) return
        _uiState.update {
            it.copy(
                coordinatesText = CoordinateParser.format(point),
                coordinatesError = false,
                radiusMeters = radiusMeters,
                fixFeedback = null,
            )
        }
    }

    fun selectRadiusStep(index: Int) {
        // Out-of-range indices are clamped, so -1 selects the first step and an index past the end
        // selects the last.
        val meters = RadiusSteps.meters[index.coerceIn(RadiusSteps.meters.indices)]
        _uiState.update { it.copy(radiusMeters = meters) }
    }

    fun hasLocationPermission(): Boolean = locationProvider.hasPermission()

    fun useCurrentLocation() {
        // isLocating is set before the coroutine starts, so a second tap while a fix is pending
        // returns here instead of starting a parallel lookup.
        if (_uiState.value.isLocating) return
        _uiState.update { it.copy(isLocating = true, fixFeedback = null) }
        viewModelScope.launch {
            val result = locationProvider.currentLocation()
            // Every outcome clears isLocating; only Found replaces the coordinates text, and the
            // other outcomes keep what the user typed.
            _uiState.update { state ->
                when (result) {
                    is LocationFix.Found -> state.copy(
                        isLocating = false, coordinatesText = CoordinateParser.format(result.point),
                        coordinatesError = false, fixFeedback = FixFeedback.Found(result.accuracyMeters),
                    )
                    LocationFix.PermissionDenied -> state.copy(isLocating = false, fixFeedback = FixFeedback.PermissionDenied)
                    LocationFix.LocationOff -> state.copy(isLocating = false, fixFeedback = FixFeedback.LocationOff)
                    LocationFix.Unavailable -> state.copy(isLocating = false, fixFeedback = FixFeedback.Unavailable)
                }
            }
        }
    }

    fun onPermissionResult(granted: Boolean) {
        // A grant starts the lookup again; a denial only shows feedback, since no lookup is
        // running.
        if (granted) useCurrentLocation()
        else _uiState.update { it.copy(fixFeedback = FixFeedback.PermissionDenied) }
    }

    fun save() {
        val state = _uiState.value
        val name = state.name.trim()
        val point = state.point
        // Both error flags are set in one update, so an empty name and a missing point are
        // reported together.
        if (name.isEmpty() || point == null) {
            _uiState.update { it.copy(nameError = name.isEmpty(), coordinatesError = point == null) }
            return
        }
        viewModelScope.launch {
            // Editing copies the loaded location, so any fields not edited here are kept; a new
            // location gets locationId or a random UUID.
            val base = state.originalLocation ?: SavedLocation(
                id = locationId ?: UUID.randomUUID().toString(),
                name = name,
                latitude = point.latitude,
                longitude = point.longitude,
                radiusMeters = state.radiusMeters,
            )
            locationRepository.upsert(
                base.copy(
                    name = name,
                    latitude = point.latitude,
                    longitude = point.longitude,
                    radiusMeters = state.radiusMeters,
                ),
            )
            _uiState.update { it.copy(isSaved = true) }
        }
    }

    fun delete() {
        val existing = _uiState.value.originalLocation ?: return
        // A loaded location without an id cannot be deleted, so the call does nothing.
        val id = existing.id ?: return
        viewModelScope.launch {
            locationRepository.delete(id)
            _uiState.update { it.copy(isDeleted = true) }
        }
    }

    private companion object {
        const val MAX_NAME_LENGTH = 100
    }
}
