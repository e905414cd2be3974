/*
 * Adapts a no-argument toggle callback to a handler that takes a Boolean and ignores the new
 * checked value.
 */
package dev.belvovik.eunomia.ui.locations

internal class TaskCompletionToggle(
    private val onToggleCompleted: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = onToggleCompleted()
}
