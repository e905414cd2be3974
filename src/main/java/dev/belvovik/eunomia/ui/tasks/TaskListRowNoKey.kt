package dev.belvovik.eunomia.ui.tasks

/** Default content type for the task list rows: none. */
private object TaskListRowNoKey : (Any?) -> Any? {
    /**
     * Headers and tasks share the null content type, so compositions are reused across both kinds.
     */
    override fun invoke(item: Any?): Any? = null
}
