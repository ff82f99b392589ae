/*
 * Checks that ORMLite stores a Category with a parent in a fresh in-memory SQLite database and
 * reads it back with its parent's name, its name indented by two tabs for one level, and an itemId
 * equal to its id.
 */
package com.meldaro.diaries.entities

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.AndroidConnectionSource
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.table.TableUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CategoryTableTest {

    @Test
    fun storedChildReadsBackWithItsParentAndPadding() {
        // An earlier test's app left its table configs, bound to its own closed database, in DaoManager.
        DaoManager.clearCache()
        // A null cursor factory gives a memory-backed database, so the test starts from an empty
        // table that no other test shares.
        val source = AndroidConnectionSource(SQLiteDatabase.create(null))
        TableUtils.createTable(source, Category::class.java)
        val dao: Dao<Category, Long> = DaoManager.createDao(source, Category::class.java)

        val parent = Category("Health")
        dao.create(parent)
        val child = Category("Sleep", parent)
        dao.create(child)

        val read = dao.queryForId(child.id)
        assertEquals("Health", read.parent?.name)
        assertEquals("\t\tSleep", read.nameWithPaddings)
        assertEquals(child.id, read.itemId)
    }
}
