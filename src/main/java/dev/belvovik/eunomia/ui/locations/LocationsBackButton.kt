/*
 * Wraps a back icon button as a composable function object, so it can be passed wherever a
 * composable no-argument lambda is expected.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class LocationsBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Clicks go straight to the supplied callback, and the fixed description labels the icon
        // for accessibility.
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back") }
        )
    }
}
