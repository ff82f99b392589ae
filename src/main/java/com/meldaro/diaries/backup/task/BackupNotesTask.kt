/*
 * Runs the archive step off the main thread. It zips the database and the app data folder's notes
 * directory into the data backup path and returns whether that worked.
 */
package com.meldaro.diaries.backup.task

import android.content.Context
import android.os.AsyncTask
import com.meldaro.diaries.backup.archive.BackupArchiver
import com.meldaro.diaries.backup.cloud.CloudPaths
import com.meldaro.diaries.helpers.DebugLogger
import java.io.File
import java.io.IOException

open class BackupNotesTask constructor(private val context: Context) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {

        return try {

            // createBackupZip catches its own exceptions and reports them as false.
            BackupArchiver.createBackupZip(
                context,
                context.applicationInfo.dataDir + File.separator + "notes",
                CloudPaths.getDataBackupPath()
            )

        } catch (e: IOException) {

            DebugLogger.instance.logError(e)
            false
        }
    }

}
