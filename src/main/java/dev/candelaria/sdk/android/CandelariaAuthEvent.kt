/*
 * Sealed set of auth events, so a when over them is exhaustive: a refresh carries the new
 * TokenSet, logout carries nothing, and an error wraps its Throwable.
 */
package dev.candelaria.sdk.android

import dev.candelaria.sdk.core.TokenSet

// ---------------------------------------------------------------------------
// Auth events
// ---------------------------------------------------------------------------

/** Auth lifecycle events. */
sealed class CandelariaAuthEvent {
    data class TokenRefreshed(val tokenSet: TokenSet) : CandelariaAuthEvent()
    object LoggedOut : CandelariaAuthEvent()
    data class Error(val error: Throwable) : CandelariaAuthEvent()
}
