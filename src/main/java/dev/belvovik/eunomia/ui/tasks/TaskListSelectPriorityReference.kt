/*
 * Function reference that forwards a nullable TaskPriority to selectPriority on the
 * TaskListViewModel receiver.
 */
package dev.belvovik.eunomia.ui.tasks

import dev.belvovik.eunomia.domain.model.TaskPriority

import kotlin.jvm.internal.FunctionReferenceImpl

private class TaskListSelectPriorityReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, TaskListViewModel::class.java, "selectPriority", "selectPriority(Ldev/belvovik/eunomia/domain/model/TaskPriority;)V", 0),
    Function1<TaskPriority?, Any?> {
    /**
     * Null is forwarded as is, and the receiver cast throws if the receiver is not a
     * TaskListViewModel.
     */
    override fun invoke(priority: TaskPriority?) {
        (receiver as TaskListViewModel).selectPriority(priority)
    }
}
