package dev.candelaria.sdk.core

/** Thrown when the auth server returns an OAuth error response (`{error, error_description}`). */
public class OAuthError(
    public val code: String,
    public val description: String? = null,
    public val status: Int? = null,
) : Exception(if (description != null) "$code: $description" else code)
