package dev.belvovik.eunomia.arrival

import dev.belvovik.eunomia.domain.model.SavedLocation
import dev.belvovik.eunomia.domain.model.Task

/**
 * The Boolean result tells callers whether a notification was actually shown.
 */
interface ArrivalNotifier {
    /** Shows an arrival notification for [location] with its [openTasks]. Returns whether the notification was shown. */
    fun show(location: SavedLocation, openTasks: List<Task>): Boolean
}
