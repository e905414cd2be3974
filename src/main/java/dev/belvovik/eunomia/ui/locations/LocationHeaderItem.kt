/*
 * Shows a location section's header as a lazy list item. It binds the edit and create-task
 * callbacks to that section's location, so the header's own callbacks take no arguments.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.belvovik.eunomia.domain.model.SavedLocation

internal class LocationHeaderItem(
    private val section: LocationSection,
    private val onEditLocation: (SavedLocation) -> Unit,
    private val onCreateTask: (SavedLocation) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        LocationHeader(
            section = section,
            onEditLocation = { onEditLocation(section.location) },
            onCreateTask = { onCreateTask(section.location) }
        )
    }
}
