/*
 * Lets Room store Instant columns as epoch-millisecond Long values, passing null through;
 * sub-millisecond precision is lost.
 */
package dev.belvovik.eunomia.data.local

import androidx.room.TypeConverter
import java.time.Instant

class Converters {
    @TypeConverter
    fun instantToEpochMilli(value: Instant?): Long? = value?.toEpochMilli()

    @TypeConverter
    fun epochMilliToInstant(value: Long?): Instant? = value?.let { Instant.ofEpochMilli(it) }
}
