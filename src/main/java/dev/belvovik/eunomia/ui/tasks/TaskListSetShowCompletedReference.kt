/*
 * Function reference that passes a Boolean to setShowCompleted on the TaskListViewModel receiver.
 */
package dev.belvovik.eunomia.ui.tasks

import kotlin.jvm.internal.FunctionReferenceImpl

private class TaskListSetShowCompletedReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, TaskListViewModel::class.java, "setShowCompleted", "setShowCompleted(Z)V", 0),
    Function1<Boolean, Any?> {
    /**
     * Each call forwards the flag directly, with no check against the current value.
     */
    override fun invoke(showCompleted: Boolean) {
        (receiver as TaskListViewModel).setShowCompleted(showCompleted)
    }
}
