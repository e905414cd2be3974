/*
 * Maps a list index to the key of the task at that index via key.
 */
package dev.belvovik.eunomia.ui.calendar

import dev.belvovik.eunomia.domain.model.Task

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Task>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
