/*
 * Reads the sync token from the sync_state row with id 0, returning null when no row exists yet or
 * its token is null.
 */
package dev.belvovik.eunomia.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface SyncStateDao {
    @Query("SELECT syncToken FROM sync_state WHERE id = 0")
    suspend fun getSyncToken(): String?

    @Upsert
    suspend fun setSyncToken(state: SyncStateEntity)
}
