/*
 * Shows the where-you-are card as a lazy list item. Its single button either asks for location
 * permission or starts a locate through the view model.
 */
package dev.belvovik.eunomia.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class WhereYouAreItem(
    private val state: State<LocationsUiState>,
    private val requestPermission: () -> Unit,
    private val viewModel: LocationsViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        WhereYouAreCard(
            state = state.value,
            onButtonClick = {
                // Without a granted permission, ask for it instead of locating.
                if (state.value.position == PositionState.NotRequested ||
                    state.value.position == PositionState.PermissionDenied
                ) {
                    requestPermission()
                } else {
                    // Every position state other than the two above goes to locate, including a
                    // state that already holds a result.
                    viewModel.locate()
                }
            }
        )
    }
}
