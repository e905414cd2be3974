package dev.belvovik.eunomia.di

import dev.candelaria.sdk.android.CandelariaAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Whether a session exists, following every sign-in, refresh, failure and sign-out of [auth]. */
class SessionState(private val auth: CandelariaAuth, scope: CoroutineScope) {
    private val authenticated = MutableStateFlow(auth.isAuthenticated)

    init {
        // Subscribed before the constructor returns, so no event emitted later is missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            auth.events.collect { authenticated.value = auth.isAuthenticated }
        }
    }

    fun isAuthenticated(): StateFlow<Boolean> = authenticated.asStateFlow()
}
