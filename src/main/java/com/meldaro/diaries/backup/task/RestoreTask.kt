/*
 * Restores the app database from a file the user picked or, when no uri is given, from the fixed
 * backup locations. Two formats are accepted: a .data zip, which is extracted into the app data
 * folder so that its diaries.db becomes the candidate, and a .backup file, which is itself the
 * candidate database. Either way the candidate is copied to a staging path and validated, and only
 * then moved over the live database. doInBackground turns any exception into a Failed result.
 */
package com.meldaro.diaries.backup.task

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.meldaro.diaries.backup.archive.BackupArchiver
import com.meldaro.diaries.backup.archive.DatabaseValidator
import com.meldaro.diaries.backup.cloud.CloudPaths
import com.meldaro.diaries.backup.core.model.SyncResult
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.library.utils.FileUtils
import java.io.File

open class RestoreTask(private val context: Context, private val uri: Uri?) : AsyncTask<Void, Void, SyncResult>() {

    private fun getAppDataPath() =  context.applicationInfo.dataDir + File.separator

    private fun unsupportedFile(): SyncResult {
        DebugLogger.instance.log("Incorrect file extension: $uri")
        return SyncResult.Failed
    }

    private fun isDataFile(fileName: String) = fileName.endsWith(".data")

    private fun isBackupFile(fileName: String) = fileName.endsWith(".backup")

    // Falls back to the full uri when the display name can't be read
    private fun resolveDisplayName(uri: Uri): String {
        // A null cursor makes the !! throw, and the catch turns that into the uri fallback.
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        return try {
            val nameIndex = cursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToPosition(0)
            cursor.getString(nameIndex)
        } catch (e: Exception) {
            uri.toString()
        } finally {
            cursor?.close()
        }
    }

    // Copies the candidate database, validates it and replaces the current database with it
    private fun copyAndApply(uri: Uri, path: String): SyncResult {
        // Outcomes: a failed copy gives Failed; a file that fails validation is deleted and gives
        // InvalidDB; a valid one gives Success only if deleting the current database and renaming
        // the staged file both succeed.
        val inputStream = context.contentResolver.openInputStream(uri)
        val result = FileUtils.writeStreamToFile(inputStream, File(path))

        return if (result) {
            if (DatabaseValidator.isValidDatabase(context, path)) {

                // The current database is removed before the rename so that the staged file can
                // take its path.
                if (context.deleteDatabase("diaries.db")) {
                    val dbFile = File(CloudPaths.getDefaultDatabasePath(context))

                    if (File(path).renameTo(dbFile)) SyncResult.Success else SyncResult.Failed

                } else SyncResult.Failed

            } else {
                File(path).delete()

                SyncResult.InvalidDB
            }
        } else {
            SyncResult.Failed
        }
    }

    private fun restoreLocal(): SyncResult {
        val dataFile = File(CloudPaths.getDataBackupPath())
        val databaseFile = File(CloudPaths.getBackupPath())
        val appData = getAppDataPath()

        val storagePath: String
        val sourceUri: Uri

        // A .data archive wins when both kinds of backup exist.
        if (dataFile.exists()) {
            // Extraction clears the notes folder and writes the archive's diaries.db into the app
            // data folder, and that file is then read as the candidate.
            BackupArchiver.extractZip(dataFile.path, File(appData))
            storagePath = CloudPaths.getDatabasePath(context, "habits_backup.data")
            sourceUri = Uri.fromFile(File(appData, "diaries.db"))

        } else if (databaseFile.exists()) {
            storagePath = CloudPaths.getDatabasePath(context, "habits.backup")
            sourceUri = Uri.fromFile(File(CloudPaths.getBackupPath()))

        } else {
            return unsupportedFile()
        }
        return copyAndApply(sourceUri, storagePath)
    }

    private fun restoreSelected(): SyncResult {
        val appData = getAppDataPath()
        val fromURI = uri!!
        val fileName: String

        // For content uris the extension is read from the display name; for other schemes it is
        // read from the uri text itself.
        if (fromURI.scheme == ContentResolver.SCHEME_CONTENT) {
            fileName = resolveDisplayName(fromURI)
        } else {
            fileName = fromURI.toString()
        }

        val storagePath: String
        val sourceUri: Uri

        if (isDataFile(fileName)) {
            // A leftover temporary archive from an earlier run is removed before copying.
            val dataFile = File(context.cacheDir, "tempBackup.data")
            if (dataFile.exists()) dataFile.delete()

            // Writing goes through the app's FileProvider uri for the cache file, whose authority
            // is the package name plus .file.provider.
            val fileUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".file.provider",
                dataFile
            )

            context.contentResolver.openOutputStream(fileUri).also { outputStream ->
                context.contentResolver.openInputStream(fromURI)!!.apply {
                    copyTo(outputStream!!, DEFAULT_BUFFER_SIZE)
                }
            }

            // The temporary archive is removed right after extraction, since only the extracted
            // files are used later.
            BackupArchiver.extractZip(dataFile.path, File(appData))

            dataFile.delete()

            storagePath = CloudPaths.getDatabasePath(context, "habits_backup.data")
            sourceUri = Uri.fromFile(File(appData, "diaries.db"))

        } else if (isBackupFile(fileName)) {
            storagePath = CloudPaths.getDatabasePath(context, "habits.backup")
            // A .backup pick is copied straight from the user's uri, with no extraction.
            sourceUri = fromURI

        } else {
            return unsupportedFile()
        }

        return copyAndApply(sourceUri, storagePath)
    }

    /**
     * A non-null uri means the user picked a file; null means restoring from the default backup
     * paths.
     */
    override fun doInBackground(vararg params: Void?): SyncResult {

        try {
            return if (uri != null) {

                restoreSelected()

            } else {

                restoreLocal()
            }

        } catch (e: Exception) {

            DebugLogger.instance.logError(e)

            return SyncResult.Failed
        }
    }

}
