/*
 * Checks whether the file at a path opens as a database and reads as this app's schema. It opens
 * the file read-only to log its version, then builds a DatabaseHelper over the same path and
 * counts the rows for each registered table class.
 */
package com.meldaro.diaries.backup.archive

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.meldaro.diaries.db.DatabaseHelper
import com.meldaro.diaries.helpers.DebugLogger

object DatabaseValidator {

    // A database is valid when it opens and every known table can be counted
    fun isValidDatabase(context: Context, dbPath: String) : Boolean {

        // Both handles start as null so that the finally block closes only what was actually
        // opened.
        var input: SQLiteDatabase? = null
        var helper: OrmLiteSqliteOpenHelper? = null

        try {

            input = SQLiteDatabase.openDatabase(dbPath, null,SQLiteDatabase.OPEN_READONLY)

            helper = DatabaseHelper(context, dbPath)

            val latestVersion = input!!.version

            DebugLogger.instance.log("Database version: $latestVersion")

            for (clazz in DatabaseHelper.classes) {

                @Suppress("UNCHECKED_CAST")
                val dao = helper.getDao<Dao<Any, *>, Any>(clazz as Class<Any>)

                DebugLogger.instance.log("${clazz.name}: ${dao.countOf()}")
            }

            return true

        } catch (e: Exception) {

            // Any exception from opening or counting marks the file invalid instead of reaching
            // the caller.
            DebugLogger.instance.logError(e)

            return false

        } finally {

            // Each close has its own try, so a failure while closing one handle still lets the
            // other close.
            if (input != null) {

                try {
                    input.close()

                } catch (e: Exception) {

                    DebugLogger.instance.logError(e)
                }
            }

            if (helper != null) {

                try {
                    helper.close()

                } catch (e: Exception) {

                    DebugLogger.instance.logError(e)
                }
            }

        }
    }
}
