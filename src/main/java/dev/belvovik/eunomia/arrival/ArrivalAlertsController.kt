package dev.belvovik.eunomia.arrival

import kotlinx.coroutines.flow.StateFlow

/** Public control surface and reactive state. */
interface ArrivalAlertsController {
    /**
     * As a StateFlow, it hands every new collector the current state immediately.
     */
    val state: StateFlow<ArrivalAlertsState>
    fun setEnabled(enabled: Boolean)
    fun refresh()
}
