/*
 * Adds a Today text button to a row of top-bar actions; tapping it calls the view model's
 * goToToday.
 */
package dev.belvovik.eunomia.ui.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TopBarActions(viewModel: CalendarViewModel) {
    TextButton(onClick = viewModel::goToToday) {
        Text("Today")
    }
}
