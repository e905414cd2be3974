package dev.belvovik.eunomia.di

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import dev.belvovik.eunomia.arrival.AndroidArrivalEnvironment
import dev.belvovik.eunomia.arrival.AndroidArrivalNotifier
import dev.belvovik.eunomia.arrival.AndroidGeofencers
import dev.belvovik.eunomia.arrival.ArrivalAlertManager
import dev.belvovik.eunomia.arrival.SharedPreferencesArrivalAlertStore
import dev.belvovik.eunomia.data.local.EunomiaDatabase
import dev.belvovik.eunomia.data.remote.OkHttpSyncHttpClient
import dev.belvovik.eunomia.data.remote.SyncApi
import dev.belvovik.eunomia.data.repository.CategoryRepository
import dev.belvovik.eunomia.data.repository.LocationRepository
import dev.belvovik.eunomia.data.repository.ReminderSchedulingTaskRepository
import dev.belvovik.eunomia.data.repository.RoomCategoryRepository
import dev.belvovik.eunomia.data.repository.RoomLocationRepository
import dev.belvovik.eunomia.data.repository.RoomTaskRepository
import dev.belvovik.eunomia.data.repository.SyncTriggeringCategoryRepository
import dev.belvovik.eunomia.data.repository.SyncTriggeringLocationRepository
import dev.belvovik.eunomia.data.repository.SyncTriggeringTaskRepository
import dev.belvovik.eunomia.data.repository.TaskRepository
import dev.belvovik.eunomia.data.sync.SyncEngine
import dev.belvovik.eunomia.data.sync.SyncRetryWorker
import dev.belvovik.eunomia.data.sync.SyncStatusTracker
import dev.belvovik.eunomia.data.sync.pullOnForeground
import dev.belvovik.eunomia.location.CurrentLocationProvider
import dev.belvovik.eunomia.location.PlatformCurrentLocationProvider
import dev.belvovik.eunomia.notifications.AlarmManagerReminderScheduler
import dev.belvovik.eunomia.notifications.ReminderScheduler
import dev.belvovik.eunomia.ui.locations.NeptuneMapTiles
import dev.candelaria.sdk.android.CandelariaAuth
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope

/** The app's object graph, built once by [dev.belvovik.eunomia.EunomiaApplication]. */
class AppContainer(context: Context, applicationScope: CoroutineScope) {
    private val appContext = context.applicationContext
    private val database = EunomiaDatabase.getInstance(appContext)

    val candelariaAuth = CandelariaAuth(
        appContext,
        issuer = AUTH_ISSUER,
        clientId = AUTH_CLIENT_ID,
        redirectUri = AUTH_REDIRECT_URI,
    )
    val sessionState = SessionState(candelariaAuth, applicationScope)

    val syncStatusTracker = SyncStatusTracker()
    val syncEngine = SyncEngine(
        taskDao = database.taskDao(),
        categoryDao = database.categoryDao(),
        locationDao = database.locationDao(),
        syncStateDao = database.syncStateDao(),
        syncApi = SyncApi(OkHttpSyncHttpClient()),
        accessTokenProvider = candelariaAuth::getAccessToken,
        statusTracker = syncStatusTracker,
        isSignedIn = { candelariaAuth.isAuthenticated },
    )

    /** Queues one SyncRetryWorker for when the network is back; a queued one is kept. */
    val scheduleRetry: () -> Unit = {
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            SYNC_RETRY_WORK,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<SyncRetryWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build(),
        )
    }

    val reminderScheduler: ReminderScheduler = AlarmManagerReminderScheduler(appContext)

    val taskRepository: TaskRepository = SyncTriggeringTaskRepository(
        ReminderSchedulingTaskRepository(RoomTaskRepository(database.taskDao()), reminderScheduler),
        syncEngine,
        applicationScope,
        scheduleRetry,
    )
    val categoryRepository: CategoryRepository = SyncTriggeringCategoryRepository(
        RoomCategoryRepository(database.categoryDao()), syncEngine, applicationScope, scheduleRetry,
    )
    val locationRepository: LocationRepository = SyncTriggeringLocationRepository(
        RoomLocationRepository(database.locationDao()), syncEngine, applicationScope, scheduleRetry,
    )

    val currentLocationProvider: CurrentLocationProvider = PlatformCurrentLocationProvider(appContext)

    val arrivalAlerts = ArrivalAlertManager(
        taskRepository = taskRepository,
        locationRepository = locationRepository,
        store = SharedPreferencesArrivalAlertStore(appContext),
        environment = AndroidArrivalEnvironment(appContext),
        geofencer = AndroidGeofencers(appContext)::forBackend,
        notifier = AndroidArrivalNotifier(appContext),
        scope = applicationScope,
    )

    internal val mapTiles = NeptuneMapTiles(accessToken = { runCatching { candelariaAuth.getAccessToken() }.getOrNull() })

    /** Pulls now; a failure is shown by the status tracker and queues a retry. */
    suspend fun retrySyncNow() = pullOnForeground(syncEngine, scheduleRetry)

    companion object {
        /** The sign-in provider's settings; its host, like the sync server's, is under .example. */
        const val AUTH_ISSUER = "https://auth.eunomia.example"
        const val AUTH_CLIENT_ID = "eunomia-android"
        const val AUTH_REDIRECT_URI = "dev.belvovik.eunomia:/oauth2redirect"
        const val SYNC_RETRY_WORK = "sync_retry"
    }
}
