package dev.belvovik.eunomia.ui.tasks

/** Lazy list key of a task list row. */
private object TaskListRowKeySelector : (TaskListRow) -> Any {
    /**
     * Row keys must be unique within the list, or it throws.
     */
    override fun invoke(row: TaskListRow): Any = row.key
}
