package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.TaskPriority

/** Maps a lazy list index to the content type of the priority at that index. */
private class PriorityFilterRowIndexContentType(
    private val contentType: (TaskPriority) -> Any?,
    private val items: List<TaskPriority>,
) : (Int) -> Any? {
    /**
     * The index must lie below items.size, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
