/*
 * Binds each navigation destination to its screen. A destination reads its route arguments from
 * the back stack entry it is composed in, builds the view model through viewModel() with a
 * simpleFactory lambda, and maps the screen's callbacks to NavHostController calls. The argument
 * helper casts LocalViewModelStoreOwner to NavBackStackEntry, so these composables expect to run
 * inside a NavHost destination. That same entry is the view model's store, so each entry gets its
 * own instance. Done-style callbacks pop the back stack, and forward links navigate to routes
 * built by EunomiaDestinations.
 */
package dev.belvovik.eunomia.ui.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dev.belvovik.eunomia.data.repository.CategoryRepository
import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.location.CurrentLocationProvider
import dev.belvovik.eunomia.ui.calendar.CalendarScreen
import dev.belvovik.eunomia.ui.calendar.CalendarViewModel
import dev.belvovik.eunomia.ui.categories.CategoryEditScreen
import dev.belvovik.eunomia.ui.categories.CategoryEditViewModel
import dev.belvovik.eunomia.ui.categories.CategoryListScreen
import dev.belvovik.eunomia.ui.categories.CategoryListViewModel
import dev.belvovik.eunomia.ui.locations.LocationEditScreen
import dev.belvovik.eunomia.ui.locations.LocationEditViewModel
import dev.belvovik.eunomia.ui.tasks.TaskDetailScreen
import dev.belvovik.eunomia.ui.tasks.TaskDetailViewModel
import dev.belvovik.eunomia.ui.tasks.TaskEditScreen
import dev.belvovik.eunomia.ui.tasks.TaskEditViewModel

// The graph's destinations: each builds its screen's view model from the route's arguments and
// turns the screen's callbacks into navigation.

/** A route argument of the entry this destination is composed in. */
@Composable
private fun argument(name: String): String? =
    (LocalViewModelStoreOwner.current as NavBackStackEntry).arguments?.getString(name)

/**
 * The sign-in content receives a dismiss action that pops the back stack.
 */
@Composable
internal fun SignInDestination(
    signInContent: @Composable (onDismiss: () -> Unit) -> Unit,
    navController: NavHostController,
) = signInContent { navController.popBackStack() }

@Composable
internal fun CalendarDestination(
    taskRepository: TaskRepository,
    categoryRepository: CategoryRepository,
    navController: NavHostController,
) {
    // viewModel() returns the instance already stored for this entry when there is one, so the
    // factory lambda runs only on first use and recompositions reuse the instance.
    val viewModel: CalendarViewModel = viewModel(factory = simpleFactory { CalendarViewModel(taskRepository, categoryRepository) })
    CalendarScreen(
        viewModel = viewModel,
        onBack = { navController.popBackStack() },
        onTaskClick = { navController.navigate(EunomiaDestinations.taskDetailRoute(it.id), SingleTopNavigateOptions) },
    )
}

@Composable
internal fun TaskDetailDestination(
    taskRepository: TaskRepository,
    categoryRepository: CategoryRepository,
    locationRepository: LocationRepository,
    navController: NavHostController,
) {
    // The detail route's task id also seeds the edit route and the parent id of a new subtask.
    val taskId = argument(EunomiaDestinations.TASK_DETAIL_ARG_TASK_ID)!!
    val viewModel: TaskDetailViewModel = viewModel(
        factory = simpleFactory { TaskDetailViewModel(taskRepository, categoryRepository, locationRepository, taskId) },
    )
    TaskDetailScreen(
        viewModel = viewModel,
        onBack = { navController.popBackStack() },
        onEdit = { navController.navigate(EunomiaDestinations.taskEditRoute(taskId), SingleTopNavigateOptions) },
        onAddSubtask = { navController.navigate(EunomiaDestinations.taskCreateRoute(parentTaskId = taskId), SingleTopNavigateOptions) },
        onSubtaskClick = { navController.navigate(EunomiaDestinations.taskDetailRoute(it.id)) },
        onParentClick = { navController.navigate(EunomiaDestinations.taskDetailRoute(it.id)) },
    )
}

@Composable
internal fun TaskEditDestination(
    taskRepository: TaskRepository,
    categoryRepository: CategoryRepository,
    locationRepository: LocationRepository,
    navController: NavHostController,
) {
    // All three arguments are optional. Each comes through as null when the route leaves it out,
    // and the view model receives them unchanged.
    val taskId = argument(EunomiaDestinations.TASK_EDIT_ARG_TASK_ID)
    val parentTaskId = argument(EunomiaDestinations.TASK_EDIT_ARG_PARENT_TASK_ID)
    val locationId = argument(EunomiaDestinations.TASK_EDIT_ARG_LOCATION_ID)
    val viewModel: TaskEditViewModel = viewModel(
        factory = simpleFactory {
            TaskEditViewModel(taskRepository, categoryRepository, locationRepository, taskId, parentTaskId, locationId)
        },
    )
    // onDone pops back to the screen that opened the editor.
    TaskEditScreen(viewModel = viewModel, onDone = { navController.popBackStack() })
}

@Composable
internal fun LocationEditDestination(
    locationRepository: LocationRepository,
    currentLocationProvider: CurrentLocationProvider,
    navController: NavHostController,
) {
    // Null when the route carries no location id.
    val locationId = argument(EunomiaDestinations.LOCATION_EDIT_ARG_LOCATION_ID)
    val viewModel: LocationEditViewModel = viewModel(
        factory = simpleFactory {
            LocationEditViewModel(locationRepository, locationProvider = currentLocationProvider, locationId = locationId)
        },
    )
    LocationEditScreen(viewModel = viewModel, onDone = { navController.popBackStack() })
}

@Composable
internal fun CategoryListDestination(categoryRepository: CategoryRepository, navController: NavHostController) {
    // Adding opens the create route. Editing opens the edit route for the id the list passes back.
    val viewModel: CategoryListViewModel = viewModel(factory = simpleFactory { CategoryListViewModel(categoryRepository) })
    CategoryListScreen(
        viewModel = viewModel,
        onBack = { navController.popBackStack() },
        onAdd = { navController.navigate(EunomiaDestinations.categoryCreateRoute(), SingleTopNavigateOptions) },
        onEdit = { navController.navigate(EunomiaDestinations.categoryEditRoute(it), SingleTopNavigateOptions) },
    )
}

@Composable
internal fun CategoryEditDestination(categoryRepository: CategoryRepository, navController: NavHostController) {
    // Null when the route carries no category id.
    val categoryId = argument(EunomiaDestinations.CATEGORY_EDIT_ARG_CATEGORY_ID)
    val viewModel: CategoryEditViewModel = viewModel(factory = simpleFactory { CategoryEditViewModel(categoryRepository, categoryId) })
    CategoryEditScreen(viewModel = viewModel, onDone = { navController.popBackStack() })
}
