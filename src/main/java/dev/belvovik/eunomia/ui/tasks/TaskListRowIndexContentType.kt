package dev.belvovik.eunomia.ui.tasks

/** Maps a lazy list index to the content type of the row at that index. */
private class TaskListRowIndexContentType(
    private val contentType: (TaskListRow) -> Any?,
    private val items: List<TaskListRow>,
) : (Int) -> Any? {
    /**
     * Looks up the row first, so the index must be below items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
