/*
 * A function object that returns the id string of the given task.
 */
package dev.belvovik.eunomia.ui.calendar

import dev.belvovik.eunomia.domain.model.Task

internal object TaskIdSelector : (Task) -> String {
    override fun invoke(task: Task): String = task.id
}
