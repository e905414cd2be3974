package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.TaskPriority

/** Maps a lazy list index to the key of the priority at that index. */
private class PriorityFilterRowIndexKey(
    private val key: (TaskPriority) -> Any,
    private val items: List<TaskPriority>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items; duplicates make the lazy list throw.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
