package dev.belvovik.eunomia.ui.locations

/**
 * Defaults mean loading, position not requested, no sections. Getters recompute from sections on
 * each access; nearestElsewhere takes list order, comparing no distances.
 */
data class LocationsUiState(
	val isLoading: Boolean = true,
	val position: PositionState = PositionState.NotRequested,
	val sections: List<LocationSection> = emptyList()
) {
	/** Locations the current position counts as being at. */
	val hereSections: List<LocationSection>
		get() = sections.filter { it.isHere }

	/** The first location with a known distance that isn't a here-location, or null if there is none. */
	val nearestElsewhere: LocationSection?
		get() = sections.firstOrNull { it.distanceMeters != null && !it.isHere }
}
