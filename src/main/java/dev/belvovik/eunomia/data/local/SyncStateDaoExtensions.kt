/*
 * Wraps a bare token in a SyncStateEntity for upsert, leaving its other fields at their defaults.
 */
package dev.belvovik.eunomia.data.local

suspend fun SyncStateDao.setSyncToken(token: String) = setSyncToken(
    SyncStateEntity(syncToken = token),
)
