/*
 * Supplies the top app bar action icons: three buttons that open the calendar, locations and tag
 * management, then one account button chosen by isSignedIn. Each button only calls the callback
 * passed in, and the content descriptions give screen readers the button labels.
 */
package dev.belvovik.eunomia.ui.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class TaskListTopAppBarActions(
    private val onOpenCalendar: () -> Unit,
    private val onOpenLocations: () -> Unit,
    private val onManageCategories: () -> Unit,
    private val isSignedIn: Boolean,
    private val onSignOut: () -> Unit,
    private val onSignIn: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Buttons are emitted in source order, which sets their order in the bar.
        IconButton(onClick = onOpenCalendar) {
            Icon(Icons.Filled.CalendarMonth, contentDescription = "Open calendar")
        }
        IconButton(onClick = onOpenLocations) {
            Icon(Icons.Filled.Map, contentDescription = "Open locations")
        }
        IconButton(onClick = onManageCategories) {
            Icon(Icons.Filled.Sell, contentDescription = "Manage tags")
        }
        // isSignedIn is fixed when the object is built, so the other account button appears only
        // with a new instance that carries the changed flag.
        if (isSignedIn) {
            IconButton(onClick = onSignOut) {
                Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Sign out")
            }
        } else {
            IconButton(onClick = onSignIn) {
                Icon(Icons.AutoMirrored.Filled.Login, contentDescription = "Sign in with Google")
            }
        }
    }
}
