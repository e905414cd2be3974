/*
 * Turns a per-item content-type lambda into an index-based one by looking up the task at each
 * position.
 */
package dev.belvovik.eunomia.ui.locations

import dev.belvovik.eunomia.domain.model.Task

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
