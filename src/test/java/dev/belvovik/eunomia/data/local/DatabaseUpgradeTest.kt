/*
 * Checks the Room migrations by replacing the app's database file with a hand-built version 1 file
 * and then reopening it through EunomiaDatabase.getInstance. writeVersion1 must run before
 * getInstance, because the open handle has to be closed and the old file written first. The test
 * then reads the rows back through the DAOs and checks the schema version and the new tables.
 */
package dev.belvovik.eunomia.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dev.belvovik.eunomia.FreshDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DatabaseUpgradeTest {
    @get:Rule
    val freshDatabase = FreshDatabase()

    private val context: Context = ApplicationProvider.getApplicationContext()

    /** A version 1 file, as the migrations imply it was: no push tracking, priority, parent or location. */
    private fun writeVersion1() {
        // The application opened the current file at start; the old one takes its place.
        freshDatabase.close()
        val file = context.getDatabasePath("eunomia.db")
        file.parentFile!!.mkdirs()
        // Deletes the file together with its WAL, shared-memory and rollback journal companions,
        // so nothing from the current schema is replayed into the old file.
        listOf("", "-wal", "-shm", "-journal").forEach { context.getDatabasePath("eunomia.db$it").delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE tasks (id TEXT NOT NULL PRIMARY KEY, title TEXT NOT NULL, notes TEXT, categoryId TEXT, " +
                    "dueDate INTEGER, recurrenceRule TEXT, completed INTEGER NOT NULL, version INTEGER NOT NULL, " +
                    "updatedAt INTEGER NOT NULL, deletedAt INTEGER)",
            )
            db.execSQL(
                "CREATE TABLE categories (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, color TEXT NOT NULL, " +
                    "version INTEGER NOT NULL, updatedAt INTEGER NOT NULL, deletedAt INTEGER)",
            )
            db.execSQL("CREATE INDEX index_categories_deletedAt ON categories(deletedAt)")
            // Every task row gets version 3, updatedAt 1000, and no recurrence or deletion. The
            // bound values fill id, title, notes, categoryId, dueDate and completed in that order.
            val insertTask = "INSERT INTO tasks VALUES (?, ?, ?, ?, ?, NULL, ?, 3, 1000, NULL)"
            db.execSQL(insertTask, arrayOf("t1", "Renew passport", "Bring photos", "c1", 5000L, 0))
            db.execSQL(insertTask, arrayOf("t2", "Call plumber", null, null, null, 1))
            db.execSQL("INSERT INTO categories VALUES (?, ?, ?, 2, 1000, NULL)", arrayOf("c1", "Errands", "teal"))
            // Setting the user version to 1 makes Room treat the file as version 1 and run the
            // migrations up from there.
            db.version = 1
        }
    }

    /** J14: a version 1 database opens as version 5 through the migrations with its rows. */
    @Test
    fun version1FileOpensAsVersion5WithItsRows() {
        writeVersion1()
        val database = EunomiaDatabase.getInstance(context)
        // Both migrated rows come back from getDirty, and sorting by id puts t1 first.
        val tasks = runBlocking { database.taskDao().getDirty() }.sortedBy { it.id }
        assertEquals(listOf("Renew passport", "Call plumber"), tasks.map { it.title })
        // After migration, old rows are dirty with a zero base version, their priority is "none",
        // and their parent and location are empty.
        assertTrue(tasks.all { it.dirty && it.baseVersion == 0 && it.priority == "none" && it.parentTaskId == null && it.locationId == null })
        assertEquals("Bring photos", tasks[0].notes)
        assertTrue(tasks[1].completed)
        val categories = runBlocking { database.categoryDao().getDirty() }
        assertEquals(listOf("Errands"), categories.map { it.name })
        assertEquals(5, database.openHelper.readableDatabase.version)
        // No sync token exists after the upgrade, and the locations table starts empty.
        assertNull(runBlocking { database.syncStateDao().getSyncToken() })
        assertTrue(runBlocking { database.locationDao().getDirty() }.isEmpty())
    }
}
