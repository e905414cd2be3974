/*
 * Adapts a no-argument callback to a Boolean callback and ignores the checked value.
 */
package dev.belvovik.eunomia.ui.calendar

internal class ToggleCompletedAdapter(
    private val onToggleCompleted: () -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onToggleCompleted()
    }
}
