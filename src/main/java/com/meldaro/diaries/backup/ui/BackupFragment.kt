/*
 * Backs up the diary database to a local file, to the cloud or both, and restores, shares or
 * deletes those backups from one screen. Button and switch listeners send storage work through
 * checkStorageAccess or checkLocalBackupAccess. Each of these either runs the work at once or
 * requests the storage permission with a request code, and onRequestPermissionsResult later maps
 * that code back to the same action. The CloudBackupManager created in onAttach does the work and
 * reports back through listener objects, and onActivityResult forwards sign-in and file-picker
 * results to it. setBusyState shows the progress bar and locks the controls while work runs, and
 * several callbacks check isAdded before touching the view.
 */
package com.meldaro.diaries.backup.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.backup.cloud.CloudBackupManager
import com.meldaro.diaries.backup.cloud.CloudPaths
import com.meldaro.diaries.backup.core.callback.BackupListener
import com.meldaro.diaries.backup.core.callback.CompletionListener
import com.meldaro.diaries.backup.core.callback.OperationCallback
import com.meldaro.diaries.backup.core.callback.ResultListener
import com.meldaro.diaries.backup.core.callback.BackupDoneListener
import com.meldaro.diaries.backup.core.model.SyncResult
import com.meldaro.diaries.backup.core.model.SyncTarget
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DiaryUtils
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.base.BaseFragment
import com.meldaro.diaries.dashboard.factory.WidgetCache
import com.meldaro.diaries.ui.activities.MainActivity
import java.io.File
import java.util.Calendar
import java.util.Date

class BackupFragment : BaseFragment() {

    /**
     * Created in onAttach with the application context. Every later use dereferences it with !!,
     * so none of this code may run before the fragment is attached.
     */
    private var backupManager: CloudBackupManager? = null
    /**
     * The preference is saved on only for a purchased user. Unchecking the switch from within this
     * listener does not fire it again, so a non-purchased user's switch is saved off here.
     */
    private val onCheckedChangeListenerAuto = CompoundButton.OnCheckedChangeListener { button, value ->
        val context = context!!
        AppPreferences.saveBoolean(context, getString(R.string.key_backup_auto), value && AppPreferences.isPurchased(context))
        if (value) {
            if (!AppPreferences.isPurchased(context)) {
                button.isChecked = false
                (activity as MainActivity).showPurchaseScreen()
            } else {
                // A null runnable means a granted permission needs no follow-up here. Only the
                // request is made when the permission is missing.
                checkStorageAccess(REQ_BACKUP_AUTOMATIC, null)
            }
        }
    }

    /**
     * Saves the preference first. Turning the switch on reloads the last cloud backup info.
     * Turning it off signs out, and updateCloudDetails with a null date and canBackup false shows
     * the not-authorized text.
     */
    private val onCheckedChangeListenerCloud = CompoundButton.OnCheckedChangeListener { _, value ->
        AppPreferences.saveBoolean(context!!, getString(R.string.key_backup_to_cloud), value)
        if (value) {
            fetchCloudInfo()
        } else {
            backupManager!!.signOut()
            updateCloudDetails(null, null, false)
        }
    }

    /**
     * The backup target follows the cloud switch at click time: checked gives SyncTarget.Both,
     * otherwise Local. onRequestPermissionsResult repeats this choice when the permission arrives
     * later, so both places must stay in step.
     */
    private val onClickListenerAdd = View.OnClickListener {
        checkStorageAccess(REQ_BACKUP_CREATE, Runnable {
            val cloudBackup = view!!.findViewById<Switch>(R.id.backup_cloud).isChecked
            startBackup(if (cloudBackup) SyncTarget.Both else SyncTarget.Local)
        })
    }

    /**
     * Shows the restore dialog with no permission check at this point.
     */
    private val onClickListenerRestore = View.OnClickListener {
        val fragment = BackupRestoreFragment()
        val fm = fragmentManager!!
        fragment.show(fm, "com.meldaro.diaries.fragment_dialog")
    }

    private val onClickListenerShare = View.OnClickListener {
        checkStorageAccess(REQ_BACKUP_SHARE, Runnable { shareBackupFile() })
    }

    /**
     * Runs one backup and waits for one callback per target. For Both it ends only after the local
     * and cloud callbacks have both set their flags. For Local or Cloud, the single callback
     * clears the busy state and stores the date itself. The database helper's checkpoint is called
     * before the manager starts.
     */
    private fun startBackup(target: SyncTarget) {
        setBusyState(true)
        HelperFactory.getHelper().checkpoint()
        backupManager!!.performBackup(target, object : BackupDoneListener {
            // These flags live in this listener object, so each startBackup call counts its own
            // callbacks.
            private var localDone = false
            private var cloudDone = false

            override fun onLocalBackupDone(success: Boolean) {
                // Returns early once the fragment is detached, because the rest uses the context
                // and the view.
                if (!isAdded) return
                if (!success) {
                    showSnackbar(getString(R.string.backup_local_failed))
                }
                // The event is tracked whatever the success flag says.
                Analytics.trackEvent(context!!, "backup",
                        AppUtils.createArgsBundle("create", "local"))
                updateLocalDetails()
                if (target == SyncTarget.Both) {
                    localDone = true
                    checkDone()
                } else {
                    setBusyState(false)
                    saveBackupDate()
                }
            }

            override fun onCloudBackupDone(success: Boolean) {
                if (!isAdded) return
                if (!success) {
                    showSnackbar(getString(R.string.backup_cloud_failed))
                }
                Analytics.trackEvent(context!!, "backup",
                        AppUtils.createArgsBundle("create", "cloud"))
                // Reloads the cloud details from the manager. fetchCloudInfo sets the busy state
                // on, and checkDone below then settles it.
                fetchCloudInfo()
                if (target == SyncTarget.Both) {
                    cloudDone = true
                    checkDone()
                } else {
                    setBusyState(false)
                    saveBackupDate()
                }
            }

            // Example with Both: local finishes first, so localDone is true and cloudDone is
            // false, and busy stays on. When cloud finishes, both flags are true, busy clears and
            // the date is saved once. Setting busy again matters because updateLocalDetails,
            // called in the local callback, clears it.
            private fun checkDone() {
                if (localDone && cloudDone) {
                    setBusyState(false)
                    saveBackupDate()
                } else {
                    setBusyState(true)
                }
            }

            // Stores the current date, formatted by DateFormatter, under the last-backup key. The
            // success flags are not consulted.
            private fun saveBackupDate() {
                val key = getString(R.string.key_backup_last_date)
                AppPreferences.saveString(context!!, key,
                        DateFormatter.formatDate(Calendar.getInstance().time))
            }
        })
    }

    /**
     * The manager is built before super.onAttach and gets both this fragment and the application
     * context.
     */
    override fun onAttach(context: Context) {
        backupManager = CloudBackupManager(this, context.applicationContext)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called and the delete item appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_backup, menu)
    }

    override fun onDestroyView() {
        // Undoes hideBottomNavigation so other screens show the navigation bar again.
        activity!!.findViewById<BottomNavigationViewEx>(R.id.navigation).visibility = View.VISIBLE
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete_backup) {
            val fragment = BackupDeleteFragment()
            val fm = fragmentManager!!
            fragment.show(fm, BackupDeleteFragment::class.java.name)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the backup request codes are handled, and any other code is ignored. On a grant, the
     * pending action is rerun directly, because the runnable given to checkStorageAccess was not
     * kept. REQ_BACKUP_AUTOMATIC needs no follow-up, so it reaches the empty branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQ_BACKUP_CREATE, REQ_BACKUP_SHARE, REQ_BACKUP_RESTORE_FROM_DEVICE, REQ_BACKUP_DELETE_LOCAL, REQ_BACKUP_AUTOMATIC, REQ_PICK_RESTORE_FILE -> {
                // An empty results array, as when the request is interrupted, counts as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    when (requestCode) {
                        REQ_BACKUP_CREATE -> {
                            val cloudBackup = view!!.findViewById<Switch>(R.id.backup_cloud).isChecked
                            startBackup(if (cloudBackup) SyncTarget.Both else SyncTarget.Local)
                        }
                        REQ_BACKUP_SHARE -> shareBackupFile()
                        REQ_BACKUP_RESTORE_FROM_DEVICE -> restoreFromLocal()
                        REQ_PICK_RESTORE_FILE -> restoreFromFile()
                        REQ_BACKUP_DELETE_LOCAL -> deleteLocalBackup()
                        else -> {
                        }
                    }
                } else {
                    // The final flag is true when shouldShowRequestPermissionRationale returns
                    // false, as it can after a permanent denial.
                    DiaryUtils.showSnackbar(this,
                            view!!.findViewById(R.id.backup_details_title),
                            getString(R.string.error_permission_denied),
                            true,
                            !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    // Turns the auto switch off after a denied create or auto request. This fires
                    // onCheckedChangeListenerAuto, which saves the preference as false.
                    if (requestCode == REQ_BACKUP_AUTOMATIC || requestCode == REQ_BACKUP_CREATE) {
                        view!!.findViewById<Switch>(R.id.backup_auto).isChecked = false
                    }
                }
            }
        }
    }

    /**
     * Forces the auto preference off for users who have not purchased. For purchased users with
     * auto on but no storage permission, it asks for the permission again. Switch states are set
     * before their listeners are attached, so restoring them saves nothing and starts no sign-in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = context!!
        if (!AppPreferences.isPurchased(context)) {
            AppPreferences.saveBoolean(context, getString(R.string.key_backup_auto), false)
        } else {
            if (AppPreferences.isBackupAuto(context) && !AppUtils.hasPermission(activity!!,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkStorageAccess(REQ_BACKUP_AUTOMATIC, null)
            }
        }

        ViewUtils.tintDrawable(view.findViewById<Button>(R.id.backup_create).background,
                ContextCompat.getColor(context, R.color.colorAccent))
        ViewUtils.tintDrawable(view.findViewById<Button>(R.id.backup_restore).background,
                ContextCompat.getColor(context, R.color.colorPrimary))

        val backupAuto = view.findViewById<Switch>(R.id.backup_auto)
        backupAuto.isChecked = AppPreferences.isBackupAuto(context)
        backupAuto.setOnCheckedChangeListener(onCheckedChangeListenerAuto)

        val backupCloud = view.findViewById<Switch>(R.id.backup_cloud)
        backupCloud.isChecked = AppPreferences.isBackupToCloud(context)
        backupCloud.setOnCheckedChangeListener(onCheckedChangeListenerCloud)

        view.findViewById<Button>(R.id.backup_create).setOnClickListener(onClickListenerAdd)
        view.findViewById<Button>(R.id.backup_restore).setOnClickListener(onClickListenerRestore)
        view.findViewById<ImageView>(R.id.backup_share).setOnClickListener(onClickListenerShare)

        updateLocalDetails()
        // Sign-in starts on each view creation. Success loads the cloud details. Failure only
        // warns when the cloud switch is on.
        backupManager!!.signIn(object : OperationCallback {
            override fun success() {
                if (isAdded) {
                    fetchCloudInfo()
                }
            }

            override fun failed() {
                if (isAdded) {
                    // Uses the view parameter captured from onViewCreated, not the fragment's
                    // current view.
                    val backupCloud = view.findViewById<Switch>(R.id.backup_cloud)
                    if (backupCloud.isChecked) {
                        backupManager!!.showSnackbar(R.string.backup_not_authorized)
                    }
                }
            }
        })
    }

    /**
     * REQ_CHOOSE_FILE carries the picker result. A cancel or a missing URI only clears the busy
     * state. Every other request code goes to the manager as a possible sign-in result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CHOOSE_FILE) {
            setBusyState(false)
            if (resultCode == Activity.RESULT_OK && data != null) {
                val path = data.data
                if (path != null) {
                    backupManager!!.restoreFromUri(path, object : ResultListener {
                        override fun onResult(result: SyncResult) {
                            setBusyState(false)
                        }
                    })
                }
            }
        } else {
            // On success, the request code picks the operation that was waiting for sign-in, and
            // then the cloud switch is turned on. On failure, the switch is turned off. When this
            // changes the switch state, it fires onCheckedChangeListenerCloud, which saves the
            // preference and either fetches info or signs out.
            backupManager!!.handleSignInResult(requestCode, resultCode,
                    Runnable {
                        setBusyState(false)
                        // Request codes handed to the backup manager's sign-in flow
                        when (requestCode) {
                            CloudBackupManager.REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_BACKUP -> {
                                startBackup(SyncTarget.Cloud)
                            }
                            CloudBackupManager.REQUEST_GOOGLE_ACCOUNT_SIGN_IN_PERFORM_RESTORE -> {
                                restoreFromCloud()
                            }
                            CloudBackupManager.REQUEST_GOOGLE_ACCOUNT_SIGN_IN_RETRIEVE_BACKUP_INFO -> {
                                fetchCloudInfo()
                            }
                            CloudBackupManager.REQUEST_GOOGLE_ACCOUNT_SIGN_IN_DELETE_CLOUD_BACKUP -> {
                                deleteCloudBackup()
                            }
                            else -> {
                            }
                        }
                        val backupCloudView = view!!.findViewById<Switch>(R.id.backup_cloud)
                        backupCloudView.isChecked = true
                    },
                    Runnable {
                        setBusyState(false)
                        val backupCloudView = view!!.findViewById<Switch>(R.id.backup_cloud)
                        backupCloudView.isChecked = false
                    })
        }
    }

    /**
     * Shows the local backup's date and path, or a no-backup message, and tints the share icon to
     * match. It ends by clearing the busy state, so a caller in the middle of a longer operation
     * must set it again.
     */
    private fun updateLocalDetails() {
        setBusyState(true)
        if (hasLocalBackup()) {
            ViewUtils.tintDrawable(
                    view!!.findViewById<ImageView>(R.id.backup_share).drawable,
                    ContextCompat.getColor(context!!, R.color.colorAccent))
            view!!.findViewById<TextView>(R.id.backup_details_title).setText(R.string.backup_local)
            // hasLocalBackup is true when either file exists, so the meta file is used when the
            // main file is missing.
            val fileToUse: File = if (backupManager!!.getLocalBackupFile().exists()) {
                backupManager!!.getLocalBackupFile()
            } else {
                backupManager!!.getLocalBackupMetaFile()
            }
            val details = DateFormatter.formatDate(Date(fileToUse.lastModified())) + "\n" +
                    fileToUse.absolutePath
            view!!.findViewById<TextView>(R.id.backup_details).text = details
            view!!.findViewById<TextView>(R.id.backup_details).visibility = View.VISIBLE
        } else {
            ViewUtils.tintDrawable(
                    view!!.findViewById<ImageView>(R.id.backup_share).drawable,
                    ContextCompat.getColor(context!!, R.color.icon_gray_light))
            view!!.findViewById<TextView>(R.id.backup_details_title).setText(R.string.backup_no_local)
            view!!.findViewById<TextView>(R.id.backup_details).visibility = View.GONE
        }
        setBusyState(false)
    }

    /**
     * The success flag is not inspected. fetchCloudInfo reloads whatever remains and clears the
     * busy state when its callback arrives.
     */
    fun deleteCloudBackup() {
        setBusyState(true)
        backupManager!!.deleteCloudBackup(object : CompletionListener {
            override fun onCompleted(success: Boolean) {
                fetchCloudInfo()
            }
        })
    }

    /**
     * The busy state clears only in the callback, and only while the fragment is attached.
     * canBackup is passed as true, so a missing backup hides the details line instead of showing
     * the not-authorized text.
     */
    private fun fetchCloudInfo() {
        setBusyState(true)
        backupManager!!.fetchLastBackupInfo(object : BackupListener {
            override fun onBackupCreated(date: Date?, size: String?) {
                if (isAdded) {
                    setBusyState(false)
                    updateCloudDetails(date, size, true)
                }
            }
        })
    }

    /**
     * Example: with both date and size present, it shows the date, a newline and the size. If
     * either is null, it shows the no-cloud title, and canBackup false adds the not-authorized
     * text below it.
     */
    private fun updateCloudDetails(date: Date?, size: String?, canBackup: Boolean) {
        if (date != null && size != null) {
            view!!.findViewById<TextView>(R.id.backup_cloud_details_title).setText(R.string.backup_cloud)
            val details = DateFormatter.formatDate(date) + "\n" + size
            view!!.findViewById<TextView>(R.id.backup_cloud_details).text = details
            view!!.findViewById<TextView>(R.id.backup_cloud_details).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.backup_cloud_details_title).setText(R.string.backup_no_cloud)
            if (canBackup) {
                view!!.findViewById<TextView>(R.id.backup_cloud_details).visibility = View.GONE
            } else {
                view!!.findViewById<TextView>(R.id.backup_cloud_details).setText(R.string.backup_not_authorized)
                view!!.findViewById<TextView>(R.id.backup_cloud_details).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Either the main backup file or its meta file counts, and each only if it exists as a regular
     * file, not a directory.
     */
    private fun hasLocalBackup(): Boolean {
        val file = backupManager!!.getLocalBackupFile()
        val metaFile = backupManager!!.getLocalBackupMetaFile()
        return file.exists() && file.isFile || metaFile.exists() && metaFile.isFile
    }

    /**
     * The permission request reuses REQ_BACKUP_RESTORE_FROM_DEVICE, so a later grant calls this
     * method again and rechecks that a backup exists.
     */
    fun restoreFromLocal() {
        checkLocalBackupAccess(REQ_BACKUP_RESTORE_FROM_DEVICE) {
            setBusyState(true)
            backupManager!!.restoreFromLocal(object : ResultListener {
                override fun onResult(result: SyncResult) {
                    setBusyState(false)
                }
            })
        }
    }

    /**
     * Runs with no permission check and without setting the busy state. WidgetCache is cleared
     * after any result.
     */
    fun restoreFromCloud() {
        backupManager!!.restoreFromCloud(object : ResultListener {
            override fun onResult(result: SyncResult) {
                setBusyState(false)
                WidgetCache.clear()
            }
        })
    }

    /**
     * After deletion, updateLocalDetails runs again. It clears the busy state and grays the share
     * icon if no backup file is left.
     */
    fun deleteLocalBackup() {
        checkLocalBackupAccess(REQ_BACKUP_DELETE_LOCAL) {
            setBusyState(true)
            backupManager!!.deleteLocalBackups(object : CompletionListener {
                override fun onCompleted(success: Boolean) {
                    updateLocalDetails()
                }
            })
        }
    }

    /**
     * Opens the picker at once if the permission is held. Otherwise it asks with
     * REQ_PICK_RESTORE_FILE, whose grant calls this method again.
     */
    fun restoreFromFile() {
        if (AppUtils.hasPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openFilePicker()
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQ_PICK_RESTORE_FILE)
        }
    }

    /**
     * Accepts any MIME type. The chosen URI comes back in onActivityResult under REQ_CHOOSE_FILE.
     */
    private fun openFilePicker() {
        val fileIntent = Intent()
        fileIntent.type = "*/*"
        fileIntent.action = Intent.ACTION_GET_CONTENT
        val intent = Intent.createChooser(fileIntent, "")
        startActivityForResult(intent, REQ_CHOOSE_FILE)
    }

    override fun getTitle(): Int
        = R.string.fragment_backup_title

    override fun hideBottomNavigation() {
        activity!!.findViewById<BottomNavigationViewEx>(R.id.navigation).visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_backup
    }

    /**
     * Shares the file at CloudPaths.getDataBackupPath through a FileProvider whose authority is
     * the package name plus ".file.provider". The read-URI flag lets the receiving app open the
     * content URI. The subject combines the app name, the screen title and today's date.
     */
    private fun shareBackupFile() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "application/pdf"
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = FileProvider.getUriForFile(context!!, context!!.packageName + ".file.provider",
                File(CloudPaths.getDataBackupPath()))

        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
        val title = getString(R.string.app_name) + " " + getString(R.string.fragment_backup_title)
        val subject = title + " " + DateFormatter.formatDate(Calendar.getInstance().time)
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        startActivity(Intent.createChooser(sharingIntent, title))
    }

    /**
     * The share icon stays disabled when no local backup exists, even when not busy. The switches
     * lose clickability instead of being disabled.
     */
    private fun setBusyState(busy: Boolean) {
        view!!.findViewById<ProgressBar>(R.id.backup_progress_bar).visibility = if (busy) View.VISIBLE else View.INVISIBLE
        view!!.findViewById<Button>(R.id.backup_create).isEnabled = !busy
        view!!.findViewById<Button>(R.id.backup_restore).isEnabled = !busy
        view!!.findViewById<ImageView>(R.id.backup_share).isEnabled = !busy && hasLocalBackup()
        view!!.findViewById<Switch>(R.id.backup_auto).isClickable = !busy
        view!!.findViewById<Switch>(R.id.backup_cloud).isClickable = !busy
    }

    // Runs the action only with storage permission and an existing local backup
    private fun checkLocalBackupAccess(requestCode: Int, action: () -> Unit) {
        if (AppUtils.hasPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (hasLocalBackup()) {
                action()
            } else {
                showSnackbar(getString(R.string.backup_no_local))
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    requestCode)
        }
    }

    /**
     * Only the permission request is made when the permission is missing, and the runnable is
     * dropped. onRequestPermissionsResult must redo the work from the request code alone.
     */
    private fun checkStorageAccess(requestCode: Int, runnable: Runnable?) {
        if (AppUtils.hasPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            runnable?.run()
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    requestCode)
        }
    }

    /**
     * Depends on the fragment's view through !!, so it fails once the view is destroyed.
     */
    private fun showSnackbar(text: String) {
        Snackbar.make(view!!, text, Snackbar.LENGTH_LONG).show()
    }

    companion object {

        /**
         * These codes serve both permission requests and activity results. Each must differ from
         * the others and from the CloudBackupManager sign-in codes that onActivityResult checks.
         */
        private const val REQ_BACKUP_CREATE = 102
        private const val REQ_CHOOSE_FILE = 107
        private const val REQ_BACKUP_RESTORE_FROM_DEVICE = 108
        private const val REQ_PICK_RESTORE_FILE = 109
        private const val REQ_BACKUP_AUTOMATIC = 110
        private const val REQ_BACKUP_DELETE_LOCAL = 111
        private const val REQ_BACKUP_SHARE = 112
    }
}
