package dev.belvovik.eunomia.ui.auth

/** The login screen: a sign-in in progress, or the last attempt's error. */
data class LoginUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
