package com.meldaro.diaries.backup

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.content.FileProvider
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.backup.cloud.CloudPaths
import com.meldaro.diaries.backup.ui.BackupFragment
import com.meldaro.diaries.backup.ui.BackupRestoreFragment
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.fragments.share.SettingsFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/**
 * Backup and restore (J19) from the settings' backup screen, and automatic backup (J20) from the
 * main screen's start.
 */
@RunWith(RobolectricTestRunner::class)
class BackupTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppPreferences.setTutorialShown(app)
        // FileProvider keeps the roots it read in a static cache, but each test has its own data folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // The user grants storage when the screen asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Runs everything queued on the main thread, such as fragment transactions and clicks'
     * results.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the backup and restore tasks, which run on the AsyncTask pool, and for what else [until] waits on. */
    private fun finishTasks(until: () -> Boolean = { true }) {
        // The AsyncTask pool is a ThreadPoolExecutor, so its count of running tasks can be read.
        val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        // A cap of 30 s, so a task that never ends fails the assertions instead of hanging the
        // run.
        val end = System.currentTimeMillis() + 30_000
        // The loop runs at least once, giving a task just handed to the pool 20 ms to start; idle
        // runs what finished tasks posted back to the main thread.
        do { Thread.sleep(20); idle() } while ((pool.activeCount > 0 || !until()) && System.currentTimeMillis() < end)
        // Runs what the last task posted after the final check.
        idle()
    }

    private fun backupFile() = File(CloudPaths.getDataBackupPath())

    /** Main screen, menu tab, settings, backup. */
    private fun openBackup(): Pair<MainActivity, BackupFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the tab only queues the fragment change; each idle lets it commit before the
        // next lookup.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        (main.supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment)
                .findPreference(main.getString(R.string.key_menu_settings)).performClick()
        idle()
        (main.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment)
                .findPreference(main.getString(R.string.key_backup)).performClick()
        idle()
        // Each step replaces the fragment in the container, so the last one found is the backup
        // screen.
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as BackupFragment
    }

    /** Picks a row of the restore or delete sheet and confirms the dialog. */
    private fun pickInSheet(main: MainActivity, row: Int) {
        // The last one, so the sheet opened most recently is used even if an earlier one is still
        // listed.
        val sheet = main.supportFragmentManager.fragments.last { it is BackupRestoreFragment } as BackupRestoreFragment
        // The rows live in the sheet's dialog, not in the fragment's view.
        sheet.dialog!!.findViewById<View>(row).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun noteWithPhoto(): Note {
        val note = Note(profile = HelperFactory.helper.profiles.first(), title = "Walk", photoFirst = "p1.png")
        HelperFactory.helper.createOrUpdate(note, Note::class)
        // The note's id is set by createOrUpdate, so its photo folder can only be made after it.
        File(app.applicationInfo.dataDir, "notes/${note.id}").apply { mkdirs() }
                .resolve("p1.png").writeBytes(byteArrayOf(1, 2, 3))
        return note
    }

    // J19: a backup made on the screen, then a change, then a restore of the local backup brings the note and its photo back.
    @Test
    fun backupThenRestoreBringsNotesBack() {
        val note = noteWithPhoto()
        val (main, backup) = openBackup()
        val view = backup.view!!
        assertEquals(app.getString(R.string.backup_no_local), view.findViewById<TextView>(R.id.backup_details_title).text)

        view.findViewById<View>(R.id.backup_create).performClick()
        finishTasks()
        assertTrue(backupFile().isFile)
        assertEquals(app.getString(R.string.backup_local), view.findViewById<TextView>(R.id.backup_details_title).text)
        // Sharing hands the backup on through the file provider.
        view.findViewById<View>(R.id.backup_share).performClick()
        // Sharing goes through a chooser; the send intent is the chooser's EXTRA_INTENT.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://com.meldaro.diaries.habitstracker.file.provider/backups/habits_backup.data",
                send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())

        HelperFactory.helper.deleteNote(note)
        // Deleting the note also removes its photo, so the later check proves the restore brought
        // the file back.
        assertFalse(File(app.applicationInfo.dataDir, "notes/${note.id}/p1.png").exists())

        view.findViewById<View>(R.id.backup_restore).performClick()
        idle()
        // Kept to check that the restore closes the helper of the replaced database.
        val helperBefore = HelperFactory.helper
        // The sheet's row ids come from the com.meldaro.diaries R class, the screen's from the
        // habitstracker one.
        pickInSheet(main, com.meldaro.diaries.R.id.backup_restore_local)
        finishTasks()

        // The helper on the replaced file is closed; the restored one is open.
        assertFalse(helperBefore.isOpen)
        assertEquals("Walk", HelperFactory.helper.get(Note::class, note.id)!!.title)
        assertTrue(File(app.applicationInfo.dataDir, "notes/${note.id}/p1.png").exists())
        // The app restarts on the restored data.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    // J19: leaving the screen while the backup runs doesn't crash; sharing asked for storage shares once granted.
    @Test
    fun backupOutlivesTheScreenAndShareWaitsForPermission() {
        val (main, backup) = openBackup()
        backup.view!!.findViewById<View>(R.id.backup_create).performClick()
        // Leaves the screen while the backup task is still running in the pool.
        main.onBackPressed()
        finishTasks()
        assertTrue(backupFile().isFile)

        val (shareMain, shareBackup) = openBackup()
        // Denied only after the screen opened, so that the share click has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shareBackup.view!!.findViewById<View>(R.id.backup_share).performClick()
        // The request is only recorded; its answer is given by hand below.
        val ask = shadowOf(shareMain).lastRequestedPermission
        // Granted before the answer arrives, so a check of the permission on the result passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shareMain.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(Intent.ACTION_SEND, shadowOf(shareMain).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    /** True when a view of the screen (a snackbar, a details line) shows the text. */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    private fun shows(main: MainActivity, res: Int) = shows(main.window.decorView, app.getString(res))

    // J19: a picked file that is no database is refused with its message, one of another kind fails, and the data stays.
    @Test
    fun pickedFileThatIsNoBackupIsRefused() {
        val note = noteWithPhoto()
        val (main, backup) = openBackup()
        fun restorePicked(name: String, message: Int) {
            backup.view!!.findViewById<View>(R.id.backup_restore).performClick()
            idle()
            pickInSheet(main, com.meldaro.diaries.R.id.backup_restore_select)
            val pick = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
            // Served by the shadow content resolver; nothing is read from disk.
            val uri = Uri.parse("content://com.example.files/$name")
            // The same bytes both times: only the file name differs between the refused and the
            // failed restore.
            shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream("not a database".toByteArray()))
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
            // The restore task may not have started when the pool is first looked at.
            finishTasks { shows(main, message) }
            assertTrue(shows(main, message))
        }
        restorePicked("habits.backup", R.string.backup_invalid_file)
        restorePicked("notes.txt", R.string.backup_restore_failed)
        assertEquals("Walk", HelperFactory.helper.get(Note::class, note.id)!!.title)
        // The process was never killed, so no restart followed either failed restore.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }

    // J19: deleting the local backup from the menu's sheet removes it; restoring then finds none.
    @Test
    fun deletingRemovesTheBackup() {
        val (main, backup) = openBackup()
        val view = backup.view!!
        view.findViewById<View>(R.id.backup_create).performClick()
        finishTasks()
        assertTrue(backupFile().isFile)

        // Calls the menu handler directly instead of opening the options menu.
        backup.onOptionsItemSelected(RoboMenuItem(R.id.delete_backup))
        idle()
        // Deleting uses the same sheet and the same local row as restoring.
        pickInSheet(main, com.meldaro.diaries.R.id.backup_restore_local)
        assertFalse(backupFile().exists())
        assertEquals(app.getString(R.string.backup_no_local), view.findViewById<TextView>(R.id.backup_details_title).text)

        view.findViewById<View>(R.id.backup_restore).performClick()
        idle()
        pickInSheet(main, com.meldaro.diaries.R.id.backup_restore_local)
        assertTrue(shows(main, R.string.backup_no_local))
    }

    // J19, cloud: the switch starts from the cloud setting; with no account here the silent sign-in fails and says so,
    // switching on asks for the Google sign-in, and a cancelled sign-in turns cloud backup off again.
    @Test
    fun cloudSwitchFollowsItsSettingAndTheSignIn() {
        // Set before the screen opens, so the switch starts checked from it.
        AppPreferences.saveBoolean(app, app.getString(R.string.key_backup_to_cloud), true)
        val (main, backup) = openBackup()
        // The silent sign-in answers asynchronously; waits until its failure is shown.
        finishTasks { shows(main, R.string.backup_not_authorized) }
        val cloud = backup.view!!.findViewById<Switch>(R.id.backup_cloud)
        assertTrue(cloud.isChecked)
        assertTrue(shows(main, R.string.backup_not_authorized))

        // First click turns cloud backup off and shows the not-authorized line.
        cloud.performClick()
        idle()
        assertFalse(AppPreferences.isBackupToCloud(app))
        assertEquals(app.getString(R.string.backup_not_authorized),
                backup.view!!.findViewById<TextView>(R.id.backup_cloud_details).text.toString())

        // Turning it on saves the setting at once and starts the sign-in for a result.
        cloud.performClick()
        idle()
        assertTrue(AppPreferences.isBackupToCloud(app))
        val signIn = shadowOf(main).nextStartedActivityForResult
        assertEquals(SignInHubActivity::class.java.name, signIn.intent.component!!.className)
        // A cancelled sign-in with no data.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertFalse(cloud.isChecked)
        assertFalse(AppPreferences.isBackupToCloud(app))
    }

    // J20: with Pro (the test writes the purchase) the auto switch stays on, and the main screen's start backs up.
    @Test
    fun autoBackupRunsWhenTheMainScreenStarts() {
        val (_, backup) = openBackup()
        // The purchase goes through after the main screen's billing check answered unpaid.
        finishTasks()
        AppPreferences.saveBoolean(app, app.getString(R.string.key_purchased), true)
        backup.view!!.findViewById<Switch>(R.id.backup_auto).performClick()
        assertTrue(AppPreferences.isBackupAuto(app))
        // Turning the switch on backs up nothing by itself.
        assertFalse(backupFile().exists())

        // A new main screen's start is what runs the automatic backup.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        finishTasks()
        assertTrue(backupFile().isFile)
        assertNotNull(AppPreferences.getPrefs(app).getString(app.getString(R.string.key_backup_last_date), null))
    }

    // J19: the backup screen keeps the main app bar collapsed under a drag and a nested scroll; back
    // on the settings both open it again.
    @Test
    fun backupScreenLocksTheAppBarCollapsed() {
        val (main, _) = openBackup()
        val appBar = main.findViewById<AppBarLayout>(R.id.app_bar)
        val coordinator = appBar.parent as CoordinatorLayout
        val container = main.findViewById<View>(R.id.container)
        val behavior = (appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior
        // One second of looper time lets the app bar's animations settle.
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        fun nestedScrollStarts() = behavior.onStartNestedScroll(coordinator, appBar, container, container,
                ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
        fun dragDown() {
            val downTime = SystemClock.uptimeMillis()
            val x = appBar.width / 2f
            // Five pixels above the bar's bottom edge, so the touch starts on the bar.
            val y = appBar.bottom - 5f
            // Offsets from the start: the move to 40 px goes past the touch slop so a drag starts,
            // the move to 200 px pulls the bar down, and the release ends there.
            for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 40,
                    MotionEvent.ACTION_MOVE to 200, MotionEvent.ACTION_UP to 200)) {
                val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y + dy, 0)
                coordinator.dispatchTouchEvent(event)
                event.recycle()
            }
            settle()
        }
        settle()
        // A fully collapsed bar sits at minus its whole scroll range.
        val collapsed = -appBar.totalScrollRange
        // A bar that can't scroll would make the offset checks pass trivially.
        assertTrue(collapsed < 0)
        assertEquals(collapsed, behavior.topAndBottomOffset)
        // While locked, the bar turns down nested scrolls from the content.
        assertFalse(nestedScrollStarts())
        dragDown()
        assertEquals(collapsed, behavior.topAndBottomOffset)

        main.onBackPressed()
        settle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
        // Going back unlocks the bar but doesn't move it; it stays collapsed until a drag opens
        // it.
        assertEquals(collapsed, behavior.topAndBottomOffset)
        assertTrue(nestedScrollStarts())
        dragDown()
        // Opening moves the offset from the negative collapsed value toward zero.
        assertTrue(behavior.topAndBottomOffset > collapsed)
    }

    // J20 gate: unpaid, the auto switch goes back off and the purchase screen opens; the main screen then backs up nothing.
    @Test
    fun autoBackupNeedsPro() {
        val (main, backup) = openBackup()
        val auto = backup.view!!.findViewById<Switch>(R.id.backup_auto)
        // With no purchase written, turning the switch on is refused.
        auto.performClick()
        idle()
        assertFalse(auto.isChecked)
        assertFalse(AppPreferences.isBackupAuto(app))
        assertEquals(PurchaseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A new main screen start with auto backup off.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        finishTasks()
        assertFalse(backupFile().exists())
    }
}
