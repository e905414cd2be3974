/*
 * Fills a lazy list for the locations screen with a here card, an arrival alerts card, and then,
 * for each section, a header followed by either an empty-state text or one row per open task.
 * State comes from the two State holders, and user actions leave through the callbacks and the
 * view model.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.belvovik.eunomia.arrival.ArrivalAlertsState
import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task

internal class LocationsListContent(
	private val stateDelegate: State<LocationsUiState>,
	private val requestPermission: () -> Unit,
	private val viewModel: LocationsViewModel,
	private val arrivalAlertsDelegate: State<ArrivalAlertsState>,
	private val onEditLocation: (SavedLocation) -> Unit,
	private val onTaskClick: (Task) -> Unit,
	private val onCreateTask: (SavedLocation) -> Unit
) : (LazyListScope) -> Unit {
	override fun invoke(
		LazyColumn: LazyListScope
	) {
		// These two fixed keys cannot clash with the section keys, because every section key has a
		// prefix and a location id.
		LazyColumn.item(key = "here") {
			HereCardContent(
				state = stateDelegate.value,
				onRequestPermission = requestPermission,
				viewModel = viewModel
			)
		}
		LazyColumn.item(key = "arrival") {
			ArrivalAlertsContent(
				viewModel = viewModel,
				alertsState = arrivalAlertsDelegate.value
			)
		}
		for (section in stateDelegate.value.sections) {
			// The key includes the location id, so each section's rows stay distinct. Two sections
			// with the same id would produce duplicate keys, which a lazy list rejects.
			LazyColumn.item(key = "location-${section.location.id}") {
				SectionHeaderContent(section = section, onEdit = onEditLocation, onCreateTask = onCreateTask)
			}
			if (section.openTasks.isEmpty()) {
				LazyColumn.item(key = "empty-${section.location.id}") {
					Text(
						text = "No open tasks here.",
						style = MaterialTheme.typography.bodyMedium,
						color = MaterialTheme.colorScheme.onSurfaceVariant,
						modifier =
							Modifier.padding(
								horizontal = 24.dp,
								vertical = 8.dp
							)
					)
				}
			} else {
				val openTasks = section.openTasks
				// Task keys combine the location id and the task id, so a task listed under two
				// locations still gets distinct keys. For example, task 7 under locations 1 and 2
				// gives open-1-7 and open-2-7.
				LazyColumn.items(
					openTasks,
					key = { task ->
						"open-${section.location.id}-${task.id}"
					}
				) { task ->
					OpenTaskItem(
						task = task,
						viewModel = viewModel,
						onTaskClick = onTaskClick
					)
				}
			}
		}
	}
}
