/*
 * Wraps a completion callback from the caller in an icon button with the shared back icon, so
 * pressing it runs that callback.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class DoneIconButton(private val onDone: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onDone, content = LocationEditIcons.back)
    }
}
