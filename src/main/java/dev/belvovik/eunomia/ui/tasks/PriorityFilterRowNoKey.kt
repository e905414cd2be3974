package dev.belvovik.eunomia.ui.tasks

/** Default content type for the priority chips: none. */
private object PriorityFilterRowNoKey : (Any?) -> Any? {
    /**
     * Every chip shares the null content type, so compositions reuse freely.
     */
    override fun invoke(item: Any?): Any? = null
}
