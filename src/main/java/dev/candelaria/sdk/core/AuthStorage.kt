package dev.candelaria.sdk.core

/** Key-value storage for the SDK's session and pending logins. */
public interface AuthStorage {
    public fun getItem(key: String): String?
    public fun setItem(key: String, value: String)
    public fun removeItem(key: String)
}
