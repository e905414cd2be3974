package dev.belvovik.eunomia

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import dev.belvovik.eunomia.arrival.ensureArrivalChannel
import dev.belvovik.eunomia.di.AppContainer
import dev.belvovik.eunomia.notifications.ensureReminderChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Builds the [AppContainer], the notification channels and the app-lifetime work. */
class EunomiaApplication : Application(), Configuration.Provider {
    /** Lives as long as the process; one failed job does not cancel the others. */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    lateinit var container: AppContainer
        private set

    // WorkManager initialises on demand with this configuration.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this, applicationScope)
        ensureArrivalChannel(this)
        ensureReminderChannel(this)
        container.arrivalAlerts.start()
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    applicationScope.launch { container.retrySyncNow() }
                }
            },
        )
    }
}
