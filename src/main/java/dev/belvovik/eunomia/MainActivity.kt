package dev.belvovik.eunomia

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.belvovik.eunomia.ui.auth.LoginScreen
import dev.belvovik.eunomia.ui.auth.LoginViewModel
import dev.belvovik.eunomia.ui.navigation.EunomiaNavHost
import dev.belvovik.eunomia.ui.navigation.simpleFactory
import dev.belvovik.eunomia.ui.theme.EunomiaTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Host activity. Manual DI: it pulls the runtime dependencies from the
 * [dev.belvovik.eunomia.di.AppContainer] held by [EunomiaApplication].
 *
 * When this activity is launched with [ACTION_OPEN_LOCATIONS], the intent is
 * translated into a [pendingDestination] that `EunomiaNavHost` consumes once,
 * clearing it afterwards through `onDestinationHandled`.
 */
class MainActivity : ComponentActivity() {

    /**
     * Destination route pulled from an incoming intent, drained by the nav host
     * and cleared once it has been consumed. A [MutableStateFlow] so
     * [onNewIntent] can raise it on an already-running activity, not just at
     * cold start.
     */
    private val pendingDestination = MutableStateFlow<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the splash screen before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Throws ClassCastException if the process runs with a different Application class.
        val container = (application as EunomiaApplication).container

        // Only honor the intent on a fresh activity instance; restored instances
        // leave pendingDestination at null so a consumed navigation never replays.
        if (savedInstanceState == null) {
            // A plain launch maps to null, so the nav host starts at its default destination.
            pendingDestination.value = destinationFor(intent)
        }

        setContent {
            EunomiaTheme {
                // Collection pauses while the activity is below STARTED and resumes with the
                // latest session state.
                val isAuthenticated by container.sessionState
                    .isAuthenticated()
                    .collectAsStateWithLifecycle()
                // Tied to the composition. A logout or sync launched from it is cancelled if the
                // composition is disposed, for example when the activity is destroyed.
                val scope = rememberCoroutineScope()

                EunomiaNavHost(
                    taskRepository = container.taskRepository,
                    categoryRepository = container.categoryRepository,
                    locationRepository = container.locationRepository,
                    currentLocationProvider = container.currentLocationProvider,
                    arrivalAlerts = container.arrivalAlerts,
                    syncStatus = container.syncStatusTracker.status,
                    onRetrySync = container::retrySyncNow,
                    isSignedIn = isAuthenticated,
                    onSignOut = { scope.launch { container.candelariaAuth.logout() } },
                    signInContent = { onDone ->
                        val loginViewModel: LoginViewModel = viewModel(
                            factory = simpleFactory { LoginViewModel(container.candelariaAuth) }
                        )
                        LoginScreen(
                            loginViewModel,
                            onLoggedIn = {
                                // Start a sync for the freshly authenticated
                                // session, then leave the login screen.
                                scope.launch { container.retrySyncNow() }
                                onDone()
                            },
                            onDone,
                        )
                    },
                    pendingDestination = pendingDestination,
                    onDestinationHandled = { pendingDestination.value = null },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Activity's intent property is not replaced here, so the destination is read from the
        // parameter. An intent with no recognized action leaves any still-unconsumed destination
        // in place instead of clearing it.
        super.onNewIntent(intent)
        // Intent delivered to the running activity: route to the new destination.
        destinationFor(intent)?.let { pendingDestination.value = it }
    }

    /**
     * Maps an incoming intent to an in-app destination route, or null for a
     * plain launch. Only [ACTION_OPEN_LOCATIONS] is recognized.
     */
    private fun destinationFor(intent: Intent?): String? = when (intent?.action) {
        // This route string goes to the nav host unchanged through pendingDestination.
        ACTION_OPEN_LOCATIONS -> "locations"
        else -> null
    }

    companion object {
        /** Intent action that opens the Locations destination. */
        const val ACTION_OPEN_LOCATIONS = "dev.belvovik.eunomia.action.OPEN_LOCATIONS"
    }
}
