/*
 * Shows the arrival-alerts card as one lazy list item. It reads the current alert state and sends
 * the enable switch and the recheck action to the view model.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import dev.belvovik.eunomia.arrival.ArrivalAlertsState

internal class ArrivalAlertsItem(
    private val viewModel: LocationsViewModel,
    private val arrivalAlerts: State<ArrivalAlertsState>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ArrivalAlertsCard(
            state = arrivalAlerts.value,
            onEnabledChange = viewModel::setArrivalAlertsEnabled,
            onRecheck = viewModel::refreshArrivalAlerts
        )
    }
}
