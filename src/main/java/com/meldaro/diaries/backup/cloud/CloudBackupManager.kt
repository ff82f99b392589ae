package com.meldaro.diaries.backup.cloud

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.backup.archive.BackupArchiver
import com.meldaro.diaries.backup.core.callback.BackupListener
import com.meldaro.diaries.backup.core.callback.CompletionListener
import com.meldaro.diaries.backup.core.callback.NoOpBackupDoneListener
import com.meldaro.diaries.backup.core.callback.OperationCallback
import com.meldaro.diaries.backup.core.callback.ResultListener
import com.meldaro.diaries.backup.core.callback.BackupDoneListener
import com.meldaro.diaries.backup.core.model.AvatarSyncer
import com.meldaro.diaries.backup.core.model.SyncResult
import com.meldaro.diaries.backup.core.model.SyncTarget
import com.meldaro.diaries.backup.task.BackupNotesTask
import com.meldaro.diaries.backup.task.RestoreTask
import com.meldaro.diaries.backup.ui.BackupFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.support.AppRestart
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Manages backup and restore operations between local storage and Google Drive.
 *
 * The manager coordinates with [BackupFragment] to delegate callbacks and for
 * displaying in-app messages. Cloud operations are executed on a dedicated single
 * threaded executor to keep them off the main thread. The manager can operate
 * without a fragment, in which case all user-facing feedback (e.g. Snackbars)
 * is silently skipped.
 */
class CloudBackupManager(private val fragment: BackupFragment?,
                         private val context: Context) {

    // Google Sign-In and Drive API
    private var driveService: Drive? = null

    private val signInClient: GoogleSignInClient by lazy { buildSignInClient() }
    /**
     * One worker thread runs all Drive calls in submission order, so no two requests run at the
     * same time.
     */
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    private val jsonFactory: JacksonFactory by lazy { JacksonFactory.getDefaultInstance() }

    /**
     * Returns the local backup data file used for restore operations.
     */
    fun getLocalBackupFile(): java.io.File = java.io.File(CloudPaths.getDataBackupPath())

    /**
     * Returns the local backup metadata file used for restore operations.
     */
    fun getLocalBackupMetaFile(): java.io.File = java.io.File(CloudPaths.getBackupPath())

    /**
     * Processes the result returned from an activity to determine whether sign-in succeeded.
     * Returns true if sign-in succeeded; otherwise invokes the failure callback and returns false.
     */
    fun handleSignInResult(requestCode: Int, resultCode: Int, onSuccess: Runnable, onFailure: Runnable): Boolean {
        // Any other request code or a cancelled result runs onFailure; a matching code with
        // RESULT_OK runs onSuccess after the Drive service is set up.
        return when {
            (requestCode == REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_BACKUP
                || requestCode == REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_RESTORE
                || requestCode == REQUEST_GOOGLE_ACCOUNT_SIGN_IN_RETRIEVE_BACKUP_INFO
                || requestCode == REQUEST_GOOGLE_ACCOUNT_SIGN_IN_DELETE_CLOUD_BACKUP) && resultCode == Activity.RESULT_OK -> {
                // A successful sign-in result is expected to leave a last signed-in account; if
                // there is none this throws.
                val account = GoogleSignIn.getLastSignedInAccount(context)!!
                initDriveService(account)
                onSuccess.run()
                true
            }
            else -> {
                onFailure.run()
                false
            }
        }
    }

    /**
     * Restores the database from the backup stored on Drive. The outcome is reported
     * through [resultListener].
     */
    fun restoreFromCloud(resultListener: ResultListener?) {
        // Without a Drive service the sign-in screen is started and the restore stops; the caller
        // must call restore again after handleSignInResult succeeds.
        if (driveService == null) {
            startSignInIntent(REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_RESTORE)
            return
        }
        findBackupFolderId()
            .addOnCompleteListener { taskFolder ->
                if (taskFolder.isSuccessful && taskFolder.result != null) {
                    // The folder id is only checked for existence; the file search does not use
                    // it.
                    findBackupFileId()
                        .addOnCompleteListener { taskFile ->
                            if (taskFile.isSuccessful && taskFile.result != null) {
                                downloadBackup(taskFile.result!!)
                                    .addOnCompleteListener { task ->
                                        if (task.isSuccessful && task.result != null && task.result!!) {
                                            handleRestoreResult(SyncResult.Success, resultListener, SyncTarget.Cloud)
                                        } else {
                                            handleRestoreResult(SyncResult.Failed, resultListener)
                                        }
                                    }
                            } else {
                                handleRestoreResult(SyncResult.Failed, resultListener)
                            }
                        }
                } else {
                    handleRestoreResult(SyncResult.Failed, resultListener)
                }
            }
    }

    /**
     * Replaces the current database with the file located at [uri]. The import is run asynchronously
     * and the outcome is reported through [resultListener].
     */
    fun restoreFromUri(uri: Uri?, resultListener: ResultListener?) {
        AppUtils.executeInBackground(object : RestoreTask(context, uri) {
            override fun onPostExecute(result: SyncResult?) {
                // RestoreTask is expected to always deliver a result; a null result throws here.
                handleRestoreResult(result!!, resultListener, SyncTarget.Local)
            }
        })
    }

    /**
     * Restores the user's diaries from a predefined local backup file. The outcome is reported
     * through [resultListener].
     */
    fun restoreFromLocal(resultListener: ResultListener?) {
        // A null uri makes RestoreTask use its default local backup file.
        restoreFromUri(null, resultListener)
    }

    /**
     * Initiates an authentication flow to sign the user in for Google Drive backups.
     */
    fun startSignInIntent(requestCode: Int) {
        // Without a fragment no sign-in screen is shown and the operation that needed it simply
        // does not happen.
        fragment?.startActivityForResult(signInClient.signInIntent, requestCode)
    }

    /**
     * Initializes the [driveService] instance once a [GoogleSignInAccount] is
     * available.
     */
    private fun initDriveService(acc: GoogleSignInAccount) {
        val credential = GoogleAccountCredential.usingOAuth2(context, CloudPaths.getScopes())
        // The account is built from the email and Google's account type, the only one whose
        // tokens GoogleAuthUtil hands out.
        credential.selectedAccount = Account(acc.email, "com.google")
        driveService = Drive.Builder(AndroidHttp.newCompatibleTransport(), jsonFactory, credential)
            .setApplicationName(context.applicationInfo.name)
            .build()
    }

    /**
     * Logs out from [GoogleSignIn] and clears the in-memory [driveService].
     */
    fun signOut() {
        // driveService is cleared only when sign-out succeeds; on failure the old service stays
        // usable.
        signInClient.signOut().addOnSuccessListener { driveService = null }
    }

    /**
     * Attempts a silent sign-in and invokes the appropriate callback. If the silent
     * sign-in succeeds, the drive service is initialized and [OperationCallback.success]
     * is called; otherwise [OperationCallback.failed] is called.
     */
    fun signIn(callback: OperationCallback?) {
        val task = signInClient.silentSignIn()
        task.addOnSuccessListener { acc ->
            initDriveService(acc)
            callback?.success()
        }
        task.addOnFailureListener {
            callback?.failed()
        }
    }

    fun syncBackup(onFinish: Runnable) {
        if (AppPreferences.isBackupToCloud(context)) {
            signIn(object : OperationCallback {
                override fun success() {
                    // Both flags must be set before the last backup date is saved; with
                    // SyncTarget.Both the cloud result arrives through onCloudBackupDone and the local
                    // result through onLocalBackupDone, in either order.
                    var localOk = false
                    var cloudOk = false
                    val maybeFinish: () -> Unit = {
                        if (localOk && cloudOk) {
                            AppPreferences.saveString(context,
                                context.getString(R.string.key_backup_last_date),
                                DateFormatter.formatDate(Calendar.getInstance().time))
                        }
                    }
                    performBackup(SyncTarget.Both, object : BackupDoneListener {
                        override fun onCloudBackupDone(success: Boolean) {
                            if (success) {
                                cloudOk = true
                                maybeFinish()
                            } else {
                                // onFinish runs only on a failure; when both targets succeed the
                                // date is saved but onFinish is never called from this branch.
                                onFinish.run()
                            }
                        }

                        override fun onLocalBackupDone(success: Boolean) {
                            if (success) {
                                localOk = true
                                maybeFinish()
                            } else {
                                onFinish.run()
                            }
                        }
                    })
                }

                override fun failed() {
                    // When silent sign-in fails, a local backup still runs, and onFinish is called
                    // right away without waiting for it.
                    performBackup(SyncTarget.Local, NoOpBackupDoneListener())
                    onFinish.run()
                }
            })
        } else {
            // Without cloud backup only the local result matters; the date is saved on success and
            // onFinish runs only on failure.
            performBackup(SyncTarget.Local, object : NoOpBackupDoneListener() {
                override fun onLocalBackupDone(success: Boolean) {
                    if (success) {
                        AppPreferences.saveString(context,
                            context.getString(R.string.key_backup_last_date),
                            DateFormatter.formatDate(Calendar.getInstance().time))
                    } else {
                        onFinish.run()
                    }
                }
            })
        }
    }

    /**
     * Retrieves the metadata for the latest backup stored on Drive.
     * The [listener] will be notified of the last backup timestamp and file location.
     */
    fun fetchLastBackupInfo(listener: BackupListener) {
        if (driveService == null) {
            startSignInIntent(REQUEST_GOOGLE_ACCOUNT_SIGN_IN_RETRIEVE_BACKUP_INFO)
            return
        }
        findBackupFolderId()
            .addOnCompleteListener { taskFolder ->
                if (taskFolder.isSuccessful && taskFolder.result != null) {
                    findBackupFileId()
                        .addOnCompleteListener { taskFile ->
                            if (taskFile.isSuccessful && taskFile.result != null) {
                                getCloudBackupInfo()
                                    .addOnCompleteListener { task ->
                                        if (task.isSuccessful) {
                                            // Index 0 is the date and index 1 the path; if no file
                                            // was found the list is empty and indexing throws
                                            // inside this listener.
                                            val driveBackupDate = DateFormatter.parseDate(task.result!![0])
                                            listener.onBackupCreated(driveBackupDate, task.result!![1])
                                        } else {
                                            listener.onBackupCreated(null, null)
                                        }
                                    }
                            } else {
                                listener.onBackupCreated(null, null)
                            }
                        }
                } else {
                    listener.onBackupCreated(null, null)
                }
            }
    }

    /**
     * Performs a backup for the given [target]. On API >= 28 the database is
     * checkpointed first. Based on the selected destination the backup to cloud
     * is triggered and/or a local backup task is started.
     */
    fun performBackup(target: SyncTarget, backupListener: BackupDoneListener) {
        // Checkpointing from API 28 on writes pending write-ahead log data into the database file
        // before it is copied, so the backup holds recent changes.
        if (Build.VERSION.SDK_INT >= 28) {
            HelperFactory.getHelper().checkpoint()
        }
        // Avatars are stored in the profiles as blobs before archiving, because the archive is
        // built from the database and the avatar files would otherwise be left out.
        convertProfileAvatars()
        // The cloud and local backups both start here and run concurrently; each reports through
        // its own listener method.
        if (target == SyncTarget.Cloud || target == SyncTarget.Both) {
            backupWithCloudCheck(backupListener)
        }
        if (target == SyncTarget.Local || target == SyncTarget.Both) {
            AppUtils.executeInBackground(object : BackupNotesTask(context) {
                override fun onPostExecute(r: Boolean?) {
                    // The task result is assumed non-null; a null result throws here.
                    backupListener.onLocalBackupDone(r!!)
                }
            })
        }
    }

    /**
     * Converts avatar file paths into blob data and persists the updated profiles.
     */
    private fun convertProfileAvatars() {
        for (profile in HelperFactory.getHelper().getAll(Profile::class)) {
            if (!profile.avatar.isNullOrEmpty()) {
                convertAvatarToBlob(profile)
            }
        }
    }

    /**
     * Retrieves backup creation date and file path from Drive.
     */
    private fun getCloudBackupInfo(): Task<ArrayList<String>?> {
        return Tasks.call(executor, Callable<ArrayList<String>?> {
            val metadataValues = ArrayList<String>(2)
            val fileList = driveService!!.files().list()
                .setQ("name = '$BACKUP_NAME' and mimeType = '$BACKUP_TYPE' and trashed != true")
                .setSpaces("drive")
                .setFields("files(id, name, appProperties)")
                .execute()
            // Only the first matching file is read; with several files of the same name the choice
            // depends on Drive's list order.
            if (!fileList.files.isEmpty()) {
                val fileMetadata = fileList.files[0]
                // The date comes from the backup_date app property written by
                // createBackupFileOnDrive or updateBackupFile in the form yyyy-MM-dd HH:mm:ss; a
                // file without it throws and the task fails.
                val dateValue = fileMetadata.appProperties["backup_date"]!!
                metadataValues.add(dateValue)
                // The path is built from the fixed folder name and the file name, not read from
                // Drive's actual parents.
                metadataValues.add("/drive/WABackups/" + fileMetadata.name)
            }
            metadataValues
        })
    }

    /**
     * Converts the given profile avatar to a blob representation and saves it.
     */
    private fun convertAvatarToBlob(profile: Profile) {
        // The avatar path is resolved relative to the app's files directory.
        val imageFile = java.io.File(context.filesDir, profile.avatar!!)
        if (imageFile.exists()) {
            // decodeFile returns null for a file it cannot decode, and compress would then throw.
            val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val imageBytes = stream.toByteArray()
            bitmap.recycle()
            profile.imageBlob = imageBytes
            HelperFactory.getHelper().update(profile, Profile::class)
        }
    }

    /**
     * Signs in if needed and performs a cloud backup operation.
     */
    private fun backupWithCloudCheck(backupListener: BackupDoneListener) {
        if (driveService == null) {
            startSignInIntent(REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_BACKUP)
            return
        }

        // The backup folder may not exist yet, so it needs to be checked first.
        checkBackupFolder(backupListener)
    }

    /**
     * Creates a new backup file on Drive within the specified [folder].
     */
    private fun createBackupFileOnDrive(folder: String?): Task<Void?> {
        return Tasks.call(executor, Callable<Void?> {
            val metadata = File()
            metadata.name = BACKUP_NAME
            metadata.mimeType = BACKUP_TYPE
            metadata.parents = listOf(folder)
            // The timestamp is in the device's default time zone and locale, for example
            // 2024-03-05 14:07:09 style text with no zone.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            metadata.appProperties = Collections.singletonMap("backup_date", format.format(Calendar.getInstance().time))

            val cloudDir = CloudPaths.getCloudDirectory(context)
            val path = context.applicationInfo.dataDir + java.io.File.separator + "notes"
            // The archive is written to the cloud directory first, then uploaded from that file as
            // the file content.
            BackupArchiver.createBackupZip(context, path, cloudDir + java.io.File.separator + BACKUP_NAME)
            val content = FileContent(BACKUP_TYPE, java.io.File(cloudDir + java.io.File.separator + BACKUP_NAME))
            driveService!!.files()
                .create(metadata, content)
                .execute()
            null
        })
    }

    /**
     * Creates the "WABackups" folder on Drive.
     */
    private fun createBackupFolder(): Task<Void?> {
        return Tasks.call(executor, Callable<Void?> {
            val metadata = File()
            metadata.name = "WABackups"
            metadata.mimeType = "application/vnd.google-apps.folder"
            driveService!!
                .files()
                .create(metadata)
                .execute()
            null
        })
    }

    /**
     * Deletes the backup file with the provided [fileId] from Drive.
     */
    private fun deleteBackupFile(fileId: String?): Task<Void?> {
        return Tasks.call(executor, Callable<Void?> {
            driveService!!.files()
                .delete(fileId!!)
                .execute()
            null
        })
    }

    /**
     * Updates an existing backup [fileId] with a freshly generated archive.
     */
    private fun updateBackupFile(fileId: String?): Task<Void?> {
        // Update replaces the content and sets only backup_date; name, type and parents of the
        // existing file stay as they are.
        return Tasks.call(executor, Callable<Void?> {
            val cloudDir = CloudPaths.getCloudDirectory(context)
            val path = context.applicationInfo.dataDir + java.io.File.separator + "notes"
            BackupArchiver.createBackupZip(context, path, cloudDir + java.io.File.separator + BACKUP_NAME)
            val content = FileContent(BACKUP_TYPE, java.io.File(cloudDir + java.io.File.separator + BACKUP_NAME))
            val metadata = File()
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time)
            metadata.appProperties = Collections.singletonMap("backup_date", format)
            driveService!!
                .files()
                .update(fileId!!, metadata, content)
                .execute()
            null
        })
    }

    /**
     * Checks if the "WABackups" folder exists and performs backup if it does.
     * If the folder is missing, it will be created.
     */
    private fun checkBackupFolder(backupListener: BackupDoneListener) {
        if (driveService == null) {
            startSignInIntent(REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_BACKUP)
            return
        }
        findBackupFolderId()
            .addOnCompleteListener { taskFolder ->
                if (taskFolder.isSuccessful && taskFolder.result != null) {
                    // The file search is not limited to the folder found above, so a backup file
                    // with the same name anywhere in Drive is updated in place.
                    findBackupFileId()
                        .addOnCompleteListener { taskFile ->
                            if (taskFile.isSuccessful && taskFile.result != null) {
                                updateBackupFile(taskFile.result)
                                    .addOnCompleteListener { r: Task<Void?> ->
                                        backupListener.onCloudBackupDone(
                                            r.isSuccessful
                                        )
                                    }
                            } else {
                                createBackupFileOnDrive(taskFolder.result)
                                    .addOnCompleteListener { r: Task<Void?> ->
                                        backupListener.onCloudBackupDone(
                                            r.isSuccessful
                                        )
                                    }
                            }
                        }
                } else {
                    // After creating the folder, the whole check runs again, which searches for
                    // the new folder and then creates or updates the file; a repeated create
                    // failure ends with onCloudBackupDone(false) instead of looping.
                    createBackupFolder()
                        .addOnCompleteListener { folderResult: Task<Void?> ->
                            if (folderResult.isSuccessful) {
                                checkBackupFolder(backupListener)
                            } else {
                                backupListener.onCloudBackupDone(false)
                            }
                        }
                }
            }
    }

    /**
     * Searches for the "WABackups" folder on Drive and returns its id if found.
     */
    private fun findBackupFolderId(): Task<String?> {
        return Tasks.call(executor, Callable<String?> {
            val fileList = driveService!!.files().list()
                .setQ("name = '$BACKUP_DIR' and mimeType = '$BACKUP_DIR_TYPE' and trashed != true")
                .setSpaces("drive")
                .setFields("files(id, name)")
                .execute()
            if (!fileList.files.isEmpty()) {
                val fileMetadata = fileList.files[0]
                return@Callable fileMetadata.id
            }
            null
        })
    }

    /**
     * Searches for the  backup file on Drive and returns its id if found.
     */
    private fun findBackupFileId(): Task<String?> {
        return Tasks.call(executor, Callable<String?> {
            val fileList = driveService!!.files().list()
                .setQ("name = '$BACKUP_NAME' and mimeType = '$BACKUP_TYPE' and trashed != true")
                .setSpaces("drive")
                .setFields("files(id, name, createdTime)")
                .execute()
            if (!fileList.files.isEmpty()) {
                val fileMetadata = fileList.files[0]
                return@Callable fileMetadata.id
            }
            null
        })
    }

    /**
     * Downloads the backup identified by the provided [fileId] from Drive
     * and replaces the existing database file with the restored one.
     */
    private fun downloadBackup(fileId: String): Task<Boolean?> {
        return Tasks.call(executor, Callable<Boolean?> {
            var result = false
            try {
                val cloudDir = CloudPaths.getCloudDirectory(context)
                val backupFile = java.io.File(cloudDir, BACKUP_NAME)
                // mkdirs on the file path creates a directory with the backup's name, which the
                // next delete removes, so this leaves the parent directories in place and clears
                // any stale file before createNewFile.
                backupFile.mkdirs()
                backupFile.delete()
                backupFile.createNewFile()
                val stream = FileOutputStream(backupFile)
                // The stream is handed to the download and not closed here; the extraction below
                // reads the file from disk, not from this stream.
                driveService!!.files().get(fileId).executeMediaAndDownloadTo(stream)
                // The archive is extracted straight into the app data directory, so the database
                // entry lands at dataDir/diaries.db and is renamed over the live database
                // afterwards.
                val destDirPath = String.format("%s%s", context.applicationInfo.dataDir, java.io.File.separator)
                BackupArchiver.extractZip(backupFile.path, java.io.File(destDirPath))
                // The downloaded archive and then its directory are deleted; the directory delete
                // succeeds only if nothing else is left in it.
                java.io.File(CloudPaths.getCloudDirectory(context),
                    BACKUP_NAME
                ).delete()
                java.io.File(
                    CloudPaths.getCloudDirectory(context)
                ).delete()
                val extractedFile = java.io.File(destDirPath, BACKUP_NESTED_ENTRY_NAME)
                val databaseFile = java.io.File(CloudPaths.getDefaultDatabasePath(context))
                // The rename only runs if the current database could be deleted; if deletion
                // fails, result stays false and the extracted file is left in the data directory.
                if (context.deleteDatabase(databaseFile.path)) {
                    result = extractedFile.renameTo(databaseFile)
                }
            } catch (e: Exception) {
                DebugLogger.logError(e)
            }
            result
        })
    }

    /**
     * Routes the restore result to the callback and shows feedback to the user.
     *
     * On [SyncResult.Success] the database is reopened via [HelperFactory], avatars are migrated,
     * an analytics event is tracked, and the app is restarted.
     * On [SyncResult.InvalidDB] or any other result a Snackbar informs the user.
     */
    private fun handleRestoreResult(result: SyncResult, resultListener: ResultListener?, target: SyncTarget? = null) {
        // The listener is told first, even when no fragment exists and no UI or restart follows.
        resultListener?.onResult(result)
        if (fragment == null) return
        when (result) {
            SyncResult.Success -> {
                // The database helper is reopened so later reads use the restored file before the
                // app restarts.
                HelperFactory.setHelper(context)
                AvatarSyncer(context).migrateAvatars()
                val args = AppUtils.createArgsBundle("restored", if (target == SyncTarget.Cloud) "cloud" else "local")
                Analytics.trackEvent(context, "backup", args)
                AppRestart.restart(context)
            }
            SyncResult.InvalidDB -> showSnackbar(R.string.backup_invalid_file)
            else -> showSnackbar(R.string.backup_restore_failed)
        }
    }

    /**
     * Deletes the cloud backup file from Google Drive.
     */
    fun deleteCloudBackup(onFinish: CompletionListener) {
        if (driveService == null) {
            startSignInIntent(REQUEST_GOOGLE_ACCOUNT_SIGN_IN_DELETE_CLOUD_BACKUP)
            return
        }
        findBackupFileId()
            .addOnCompleteListener { taskFile ->
                if (taskFile.isSuccessful && taskFile.result != null) {
                    deleteBackupFile(taskFile.result!!)
                        .addOnCompleteListener { result -> onFinish.onCompleted(result.isSuccessful) }
                } else {
                    showSnackbar(R.string.backup_no_cloud)
                    onFinish.onCompleted(false)
                }
            }
    }

    /**
     * Deletes the local backup files from disk and reports whether the data file was deleted.
     */
    fun deleteLocalBackups(listener: CompletionListener) {
        // Only the data file's deletion decides the reported result; the meta file is removed as
        // best effort.
        val fileDeleted = getLocalBackupFile().delete()
        getLocalBackupMetaFile().delete()
        listener.onCompleted(fileDeleted)
    }

    /**
     * Displays a Snackbar with the provided [messageRes] when a fragment is available.
     * Without a fragment no UI is shown.
     */
    fun showSnackbar(messageRes: Int) {
        val f = fragment ?: return
        // A fragment that is detached or has no view gets no Snackbar, which avoids showing one on
        // a gone screen.
        if (!f.isAdded || f.view == null) return
        Snackbar.make(f.view!!, messageRes, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Builds a [GoogleSignInClient] configured with required scopes and the caller's context.
     */
    private fun buildSignInClient(): GoogleSignInClient {
        // Drive scopes are requested at sign-in so the account token can access Drive and app
        // data.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(CloudPaths.getAppDataScope(), CloudPaths.getFileScope(), CloudPaths.getMetadataScope())
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(context, options)
    }

    companion object {
        const val REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_BACKUP = 0
        const val REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_RESTORE = 1
        const val REQUEST_GOOGLE_ACCOUNT_SIGN_IN_RETRIEVE_BACKUP_INFO = 2
        const val REQUEST_GOOGLE_ACCOUNT_SIGN_IN_DELETE_CLOUD_BACKUP = 3

        /**
         * The same name is used locally for the temporary archive and on Drive, where files are
         * found by this name and type.
         */
        private const val BACKUP_NAME = "habits_cloud_backup.data"
        private const val BACKUP_TYPE = "application/zip"
        private const val BACKUP_DIR = "WABackups"
        private const val BACKUP_DIR_TYPE = "application/vnd.google-apps.folder"
        /**
         * Name of the database entry inside the archive, placed in the data directory on
         * extraction.
         */
        private const val BACKUP_NESTED_ENTRY_NAME = "diaries.db"
    }
}
