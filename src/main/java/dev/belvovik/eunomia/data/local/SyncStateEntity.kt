package dev.belvovik.eunomia.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Single row (id = [SINGLETON_ID]) holding the opaque sync token. */
@Entity(tableName = "sync_state")
data class SyncStateEntity(
    @PrimaryKey val id: Int = SINGLETON_ID,
    val syncToken: String?,
) {
    /**
     * Defaulting id to SINGLETON_ID keeps this table to one row.
     */
    companion object {
        const val SINGLETON_ID = 0
    }
}
