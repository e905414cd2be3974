/*
 * Defines the single Room database holding tasks, categories, saved locations and the sync token,
 * at schema version 5. Each migration in the companion raises the schema by one version, and
 * getInstance registers all of them, so a database at any version from 1 to 4 is upgraded step by
 * step when it opens. getInstance lazily builds one shared instance under a lock, and the DAO
 * accessors hand out the per-table queries.
 */
package dev.belvovik.eunomia.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        TaskEntity::class,
        CategoryEntity::class,
        SyncStateEntity::class,
        LocationEntity::class,
    ],
    version = 5,
    exportSchema = false,
)
/**
 * Converters lets Instant fields such as updatedAt and deletedAt be stored as INTEGER epoch
 * milliseconds.
 */
@TypeConverters(Converters::class)
abstract class EunomiaDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
    abstract fun categoryDao(): CategoryDao
    abstract fun syncStateDao(): SyncStateDao
    abstract fun locationDao(): LocationDao

    companion object {
        /** v1 -> v2: adds the dirty/baseVersion push-tracking columns and
         *  the sync_state table. Existing rows get dirty = 1 and
         *  baseVersion = 0; sync_state starts empty. */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // DEFAULT 1 on dirty marks every row that existed before the upgrade for push. The
            // index names follow Room's default index_<table>_<column> naming, as CategoryEntity's
            // Index("dirty") expects.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE tasks ADD COLUMN dirty INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE tasks ADD COLUMN baseVersion INTEGER NOT NULL DEFAULT 0")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_tasks_dirty ON tasks(dirty)")

                db.execSQL("ALTER TABLE categories ADD COLUMN dirty INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE categories ADD COLUMN baseVersion INTEGER NOT NULL DEFAULT 0")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_categories_dirty ON categories(dirty)")

                // sync_state holds rows keyed by id, and SyncStateDao reads the row with id 0.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS sync_state (" +
                        "id INTEGER NOT NULL PRIMARY KEY, " +
                        "syncToken TEXT" +
                        ")",
                )
            }
        }

        /** v2 -> v3: the priority enum becomes a stored field. Existing rows
         *  fall back to "none" — additive, no data loss. */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Adding a NOT NULL column requires a default, so existing rows take 'none'.
                db.execSQL("ALTER TABLE tasks ADD COLUMN priority TEXT NOT NULL DEFAULT 'none'")
            }
        }

        /** v3 -> v4: the subtask reference becomes a stored link. Existing
         *  rows stay top-level (NULL) — additive, no data loss. */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is nullable, so unlike priority in MIGRATION_2_3 it needs no DEFAULT.
                db.execSQL("ALTER TABLE tasks ADD COLUMN parentTaskId TEXT")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_tasks_parentTaskId ON tasks(parentTaskId)")
            }
        }

        /** v4 -> v5: the saved locations table and the task-location link
         *  column. Existing tasks get no location (NULL) — additive, no
         *  data loss. */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Column names, types and nullability must match LocationEntity, because Room
                // checks the table against the entity on open. dirty and baseVersion need no
                // DEFAULT because the table starts empty.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS locations (" +
                        "id TEXT NOT NULL PRIMARY KEY, " +
                        "name TEXT NOT NULL, " +
                        "latitude REAL NOT NULL, " +
                        "longitude REAL NOT NULL, " +
                        "radiusMeters INTEGER NOT NULL, " +
                        "version INTEGER NOT NULL, " +
                        "updatedAt INTEGER NOT NULL, " +
                        "deletedAt INTEGER, " +
                        "dirty INTEGER NOT NULL, " +
                        "baseVersion INTEGER NOT NULL" +
                        ")",
                )
                // These names match Room's defaults for LocationEntity's Index("deletedAt") and
                // Index("dirty").
                db.execSQL("CREATE INDEX IF NOT EXISTS index_locations_deletedAt ON locations(deletedAt)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_locations_dirty ON locations(dirty)")
                db.execSQL("ALTER TABLE tasks ADD COLUMN locationId TEXT")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_tasks_locationId ON tasks(locationId)")
            }
        }

        @Volatile
        private var instance: EunomiaDatabase? = null

        fun getInstance(context: Context): EunomiaDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                EunomiaDatabase::class.java,
                "eunomia.db",
            )
                .addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                )
                .build()
                .also { instance = it }
        }
    }
}
