/*
 * Collects the fixed file paths and Google Drive authorization scopes used by backup and sync.
 * Backup files live in a HabitsTracker folder at the root of external storage. The cloud working
 * directory sits inside the app's private data directory, and databases resolve through the
 * context's database path.
 */
package com.meldaro.diaries.backup.cloud

import android.content.Context
import android.os.Environment
import com.google.android.gms.common.api.Scope
import java.io.File

object CloudPaths {

    private val APPDATA_SCOPE = Scope("https://www.googleapis.com/auth/drive.appdata")
    private val FILE_SCOPE = Scope("https://www.googleapis.com/auth/drive.file")
    private val METADATA_SCOPE = Scope("https://www.googleapis.com/auth/drive.metadata")

    /**
     * Holds the same three scopes as the Scope fields above, as plain strings for APIs that take
     * scope names.
     */
    private val SCOPES = listOf("https://www.googleapis.com/auth/drive.appdata",
            "https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive.metadata")

    /**
     * Recomputed on every read; it ends with a separator, so file names are appended directly
     * without adding one.
     */
    private val backupDirectory:String
        get() = Environment.getExternalStorageDirectory().path + "/HabitsTracker/"

    fun getDefaultDatabasePath(context: Context): String {
        return getDatabasePath(context, "diaries.db")
    }

    fun getDatabasePath(context: Context, databaseName: String): String {
        return context.getDatabasePath(databaseName).path
    }

    fun getScopes(): List<String> {
        return SCOPES
    }

    fun getAppDataScope(): Scope{
        return APPDATA_SCOPE
    }

    fun getFileScope(): Scope{
        return FILE_SCOPE
    }

    fun getMetadataScope():Scope{
        return METADATA_SCOPE
    }

    fun getDataBackupPath(): String {
        return backupDirectory + "habits_backup.data"
    }

    fun getBackupPath(): String {
        return backupDirectory + "habits.backup"
    }

    fun getCloudDirectory(context: Context): String {
        return context.applicationInfo.dataDir + File.separator + "cloud"
    }
}
