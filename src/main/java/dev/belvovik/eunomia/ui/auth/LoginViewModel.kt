/*
 * Runs OAuth sign-in for the login screen and publishes its progress through uiState. startLogin
 * gets a login Intent from CandelariaAuth for the caller to start, and the ActivityResult that
 * comes back goes to handleLoginResult. Each step sets loading first, then moves to idle or to an
 * error message.
 */
package dev.belvovik.eunomia.ui.auth

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.candelaria.sdk.android.CandelariaAuth
import dev.candelaria.sdk.core.OAuthError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val auth: CandelariaAuth,
) : ViewModel() {

    /**
     * Every update replaces the whole state, so a new attempt clears any earlier error.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Starts the OAuth login flow.
     *
     * [launch] receives the login Intent so the caller can start it.
     */
    fun startLogin(launch: (Intent) -> Unit) {
        viewModelScope.launch {
            _uiState.value = LoginUiState(isLoading = true)
            try {
                val intent = auth.createLoginIntent()
                // After a successful launch the state stays loading until handleLoginResult
                // replaces it.
                launch(intent)
            } catch (e: OAuthError) {
                // Shows the error description, falling back to the error code when the description
                // is null.
                _uiState.value = LoginUiState(errorMessage = e.description ?: e.code)
            }
        }
    }

    /**
     * Processes the result of the OAuth redirect and calls [onSuccess] once it has been handled.
     */
    fun handleLoginResult(result: ActivityResult, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = LoginUiState(isLoading = true)
            try {
                auth.handleLoginResult(result)
                _uiState.value = LoginUiState()
                onSuccess()
            } catch (e: OAuthError) {
                _uiState.value = LoginUiState(errorMessage = e.description ?: e.code)
            }
        }
    }

}
