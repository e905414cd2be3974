/*
 * Builds the app's navigation graph in Compose: one NavHost that starts at the task list, with one
 * destination per screen, each handed the repositories, location services and nav controller it
 * needs. Route strings and argument names here must match those built by EunomiaDestinations and
 * those the destinations read back. A route posted from outside arrives through a StateFlow that
 * is collected with lifecycle awareness and handled in a LaunchedEffect keyed on its value, which
 * navigates and then calls onDestinationHandled. simpleFactory turns a plain lambda into a
 * ViewModelProvider.Factory for the task list's view model.
 */
package dev.belvovik.eunomia.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import dev.belvovik.eunomia.arrival.ArrivalAlertsController
import dev.belvovik.eunomia.data.repository.CategoryRepository
import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.data.sync.SyncStatus
import dev.belvovik.eunomia.location.CurrentLocationProvider
import dev.belvovik.eunomia.ui.tasks.TaskListScreen
import dev.belvovik.eunomia.ui.tasks.TaskListViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's single navigation host. One [NavController] holds every top-level destination, and a
 * pending route posted from outside the UI is navigated to once and then cleared.
 */
@Composable
fun EunomiaNavHost(
    taskRepository: TaskRepository,
    categoryRepository: CategoryRepository,
    locationRepository: LocationRepository,
    currentLocationProvider: CurrentLocationProvider,
    arrivalAlerts: ArrivalAlertsController,
    syncStatus: StateFlow<SyncStatus>,
    onRetrySync: suspend () -> Unit,
    isSignedIn: Boolean,
    onSignOut: () -> Unit,
    signInContent: @Composable (onDismiss: () -> Unit) -> Unit,
    pendingDestination: StateFlow<String?>,
    onDestinationHandled: () -> Unit,
) {
    // rememberNavController keeps one controller across recompositions. Every destination and the
    // pending-route effect share this instance, so they all act on the same back stack.
    val navController = rememberNavController()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so a
    // route posted while the app is in the background is acted on once the UI is visible again.
    val pending by pendingDestination.collectAsStateWithLifecycle()

    // The start destination string must equal a route declared below, here the "task_list"
    // composable.
    NavHost(navController = navController, startDestination = "task_list") {
        // Task list is the app home. Owns the header (manage locations/categories, sign in/out,
        // sync retry) plus Task Calendar/Create/Detail navigation.
        composable("task_list") {
            // viewModel scopes the instance to this back-stack entry, so it survives recomposition
            // and configuration changes and is cleared when task_list is popped. The factory runs
            // only when no instance exists yet.
            val viewModel: TaskListViewModel = viewModel(
                factory = simpleFactory {
                    // Dependencies are captured when the view model is first created. Later
                    // parameter changes do not reach an existing instance, unlike isSignedIn,
                    // which is passed to the screen on every recomposition.
                    TaskListViewModel(taskRepository, categoryRepository, syncStatus, onRetrySync)
                },
            )
            TaskListScreen(
                viewModel = viewModel,
                isSignedIn = isSignedIn,
                onSignOut = onSignOut,
                onAddTask = {
                    // Bare create, no parent task.
                    navController.navigate(EunomiaDestinations.taskCreateRoute())
                },
                onTaskClick = { task -> navController.navigate(EunomiaDestinations.taskDetailRoute(task.id)) },
                onManageCategories = { navController.navigate("category_list") },
                onOpenCalendar = { navController.navigate("calendar") },
                onOpenLocations = { navController.navigate("locations") },
                onSignIn = { navController.navigate("sign_in") },
            )
        }

        composable("sign_in") {
            SignInDestination(signInContent = signInContent, navController = navController)
        }

        composable("calendar") {
            CalendarDestination(
                taskRepository = taskRepository,
                categoryRepository = categoryRepository,
                navController = navController,
            )
        }

        // taskId is a required path segment, so "task_detail/abc" matches with taskId = "abc",
        // while a bare "task_detail" matches no destination.
        composable(
            "task_detail/{taskId}",
            arguments = listOf(navArgument("taskId") { type = NavType.StringType }),
        ) {
            TaskDetailDestination(
                taskRepository = taskRepository,
                categoryRepository = categoryRepository,
                locationRepository = locationRepository,
                navController = navController,
            )
        }

        // Task Edit route — `?taskId=…&parentTaskId=…&locationId=…`: create (no arg), edit (taskId),
        // create a chained subtask (parentTaskId), or create a task at a location (locationId).
        composable(
            EunomiaDestinations.TASK_EDIT,
            arguments = listOf(
                navArgument("taskId") {
                    // A nullable argument with a null default lets the route omit this query
                    // parameter entirely. The destination then reads null rather than failing to
                    // match.
                    type = NavType.StringType; nullable = true; defaultValue = null
                },
                navArgument("parentTaskId") {
                    type = NavType.StringType; nullable = true; defaultValue = null
                },
                navArgument("locationId") {
                    type = NavType.StringType; nullable = true; defaultValue = null
                },
            ),
        ) {
            TaskEditDestination(
                taskRepository = taskRepository,
                categoryRepository = categoryRepository,
                locationRepository = locationRepository,
                navController = navController,
            )
        }

        // Location Management — standalone (reached from the task-list header).
        composable("locations") {
            // Unlike the other destinations, LocationsDestination returns a function, which is
            // invoked here with the composable lambda's AnimatedContentScope receiver (this) and
            // its NavBackStackEntry (it).
            LocationsDestination(
                taskRepository = taskRepository,
                locationRepository = locationRepository,
                currentLocationProvider = currentLocationProvider,
                arrivalAlerts = arrivalAlerts,
                navController = navController,
            )(this, it)
        }

        // Location Edit — `?locationId=…` (edit) or create (no arg).
        composable(
            "location_edit?locationId={locationId}",
            arguments = listOf(
                navArgument("locationId") {
                    // The name given to navArgument must equal the {locationId} placeholder in the
                    // route string, or the value is never bound.
                    type = NavType.StringType; nullable = true; defaultValue = null
                },
            ),
        ) {
            LocationEditDestination(
                locationRepository = locationRepository,
                currentLocationProvider = currentLocationProvider,
                navController = navController,
            )
        }

        composable("category_list") {
            CategoryListDestination(categoryRepository = categoryRepository, navController = navController)
        }

        composable(
            "category_edit?categoryId={categoryId}",
            arguments = listOf(
                navArgument("categoryId") { type = NavType.StringType; nullable = true; defaultValue = null },
            ),
        ) {
            CategoryEditDestination(categoryRepository = categoryRepository, navController = navController)
        }
    }

    // A route posted from outside the UI: navigate to it, then clear it.
    LaunchedEffect(pending) {
        // The effect restarts only when pending changes, and null means there is nothing to do. A
        // StateFlow drops an equal value, so posting the same route twice without clearing in
        // between would not navigate a second time.
        pending?.let {
            // singleTop avoids stacking a duplicate when this route is already on top.
            navController.navigate(it) {
                launchSingleTop = true
            }
            // This acknowledgement runs only after navigate returns. If navigate throws, for
            // example on a route matching no destination, the value is not acknowledged.
            onDestinationHandled()
        }
    }
}

/** A [ViewModelProvider.Factory] that builds its view model with [create]. */
fun <T : ViewModel> simpleFactory(create: () -> T): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        // The cast holds only when the requested class is the type that create builds. modelClass
        // and extras are ignored, so one factory must serve exactly one view model type.
        @Suppress("UNCHECKED_CAST")
        override fun <U : ViewModel> create(modelClass: Class<U>, extras: CreationExtras): U = create() as U
    }
