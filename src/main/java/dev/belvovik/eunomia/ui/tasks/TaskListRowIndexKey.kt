package dev.belvovik.eunomia.ui.tasks

/** Maps a lazy list index to the key of the row at that index. */
private class TaskListRowIndexKey(
    private val key: (TaskListRow) -> Any,
    private val items: List<TaskListRow>,
) : (Int) -> Any {
    /**
     * The index must lie within items; out-of-range indices throw.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
