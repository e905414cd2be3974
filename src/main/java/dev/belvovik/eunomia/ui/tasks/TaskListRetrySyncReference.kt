/*
 * Zero-argument function reference that calls retrySync on the TaskListViewModel given as
 * receiver.
 */
package dev.belvovik.eunomia.ui.tasks

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [TaskListViewModel.retrySync].
 */
private class TaskListRetrySyncReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, TaskListViewModel::class.java, "retrySync", "retrySync()V", 0),
    Function0<Any?> {
    /**
     * The cast fails unless the receiver is a TaskListViewModel.
     */
    override fun invoke() {
        (receiver as TaskListViewModel).retrySync()
    }
}
