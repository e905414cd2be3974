/*
 * Function reference that forwards a nullable category string to selectCategory on the
 * TaskListViewModel receiver.
 */
package dev.belvovik.eunomia.ui.tasks

import kotlin.jvm.internal.FunctionReferenceImpl

private class TaskListSelectCategoryReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, TaskListViewModel::class.java, "selectCategory", "selectCategory(Ljava/lang/String;)V", 0),
    Function1<String?, Any?> {
    /**
     * A null category is passed through unchanged.
     */
    override fun invoke(category: String?) {
        (receiver as TaskListViewModel).selectCategory(category)
    }
}
