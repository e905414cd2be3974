/*
 * Keys a task by its section's location id plus its task id, so one task listed under two
 * locations gets a separate key for each.
 */
package dev.belvovik.eunomia.ui.locations

import dev.belvovik.eunomia.domain.model.Task

private class TaskKey(
    private val section: LocationSection
) : (Task) -> Any {
    override fun invoke(task: Task): Any = "task-${section.location.id}-${task.id}"
}
