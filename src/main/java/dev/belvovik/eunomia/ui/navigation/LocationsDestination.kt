/*
 * Renders the locations screen for a navigation entry, building its view model from the
 * dependencies passed in at construction and turning each screen callback into a back-stack
 * change. Back pops the stack, while adding or editing a location and opening or creating a task
 * navigate to routes built by EunomiaDestinations. Every navigation uses single-top options, so a
 * repeated tap on the current top destination does not stack a duplicate. Location and task ids
 * from the callbacks go straight into the routes.
 */
package dev.belvovik.eunomia.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.belvovik.eunomia.arrival.ArrivalAlertsController
import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.location.CurrentLocationProvider
import dev.belvovik.eunomia.ui.locations.LocationsScreen
import dev.belvovik.eunomia.ui.locations.LocationsViewModel

internal class LocationsDestination(
    private val taskRepository: TaskRepository,
    private val locationRepository: LocationRepository,
    private val currentLocationProvider: CurrentLocationProvider,
    private val arrivalAlerts: ArrivalAlertsController,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        destination: NavBackStackEntry
    ) {
        // viewModel() returns the instance already stored for the current owner and runs the
        // factory only when none exists, so recomposition keeps one LocationsViewModel and its
        // state.
        val locationsViewModel: LocationsViewModel =
            viewModel(
                factory = simpleFactory {
                    LocationsViewModel(
                        taskRepository = taskRepository,
                        locationRepository = locationRepository,
                        currentLocationProvider = currentLocationProvider,
                        arrivalAlerts = arrivalAlerts
                    )
                }
            )

        LocationsScreen(
            viewModel = locationsViewModel,
            onBack = { navController.popBackStack() },
            onAddLocation = {
                navController.navigate(EunomiaDestinations.locationCreateRoute(), SingleTopNavigateOptions)
            },
            onEditLocation = { locationId: String ->
                navController.navigate(EunomiaDestinations.locationEditRoute(locationId), SingleTopNavigateOptions)
            },
            onOpenTask = { taskId: String ->
                navController.navigate(
                    EunomiaDestinations.taskEditRoute(taskId),
                    SingleTopNavigateOptions
                )
            },
            onCreateTask = { locationId: String ->
                navController.navigate(EunomiaDestinations.taskCreateRoute(locationId = locationId), SingleTopNavigateOptions)
            }
        )
    }
}
