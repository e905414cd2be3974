package dev.candelaria.sdk.core

/**
 * In-memory [AuthStorage].
 *
 * Values kept here are NOT persisted across process restarts and are visible to any code in the
 * same process.
 */
public class MemoryStorage : AuthStorage {

    private val store = HashMap<String, String>()
    /**
     * All three methods synchronize on this one lock because HashMap alone is not thread-safe.
     */
    private val lock = Any()

    override fun getItem(key: String): String? = synchronized(lock) { store[key] }

    override fun setItem(key: String, value: String) {
        synchronized(lock) { store[key] = value }
    }

    override fun removeItem(key: String) {
        synchronized(lock) { store.remove(key) }
    }
}
