package dev.candelaria.sdk.android

import dev.candelaria.sdk.core.IdTokenClaims
import dev.candelaria.sdk.core.TokenSet

// ---------------------------------------------------------------------------
// Supporting types
// ---------------------------------------------------------------------------

/** Result of handling the redirect callback. */
data class RedirectCallbackResult(
    val tokenSet: TokenSet,
    val claims: IdTokenClaims?,
)
