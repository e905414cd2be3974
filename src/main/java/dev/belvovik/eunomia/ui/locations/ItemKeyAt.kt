/*
 * Turns a per-item key lambda into an index-based one by looking up the task at the given
 * position.
 */
package dev.belvovik.eunomia.ui.locations

import dev.belvovik.eunomia.domain.model.Task

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Task>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
