/*
 * Maps a list index to the content type of the task at that index by delegating to contentType.
 */
package dev.belvovik.eunomia.ui.calendar

import dev.belvovik.eunomia.domain.model.Task

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Task>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
