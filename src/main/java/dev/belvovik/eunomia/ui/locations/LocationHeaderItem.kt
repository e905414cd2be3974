package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.belvovik.eunomia.domain.model.SavedLocation

private class LocationHeaderItem(
    private val section: LocationSection,
    private val onEditLocation: (SavedLocation) -> Unit
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // The edit action always passes this section's own location.
        LocationHeader(
            section = section,
            onEditLocation = { onEditLocation(section.location) }
        )
    }
}
