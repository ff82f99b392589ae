/*
 * Drives the profile screens under Robolectric: the main activity's menu tab, then the profiles
 * entry, then EditProfileActivity, which is started for a result. edit rebuilds the editor from
 * the recorded intent, runs the given action, and feeds the editor's result code and intent back
 * to the paused main activity before resuming it. The profile list and the profile switcher are
 * two recyclers on the main screen, and the tests check that both stay in step with the store
 * through adding, renaming, drag reordering and deleting. Picasso loads avatars off the main
 * thread, so avatar checks poll. Other tests cover the purchase gate on a fourth profile, and
 * default reminders plus cascading deletion.
 */
package com.meldaro.diaries.fragments.share

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.PurchaseActivity
import com.meldaro.diaries.ui.activities.edit.EditProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfilesFragmentTest {

    /**
     * A getter, so every use fetches the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun passTutorial() {
        // Runs before each test, ahead of building any activity.
        AppPreferences.setTutorialShown(context)
        // Android starts the manifest's providers with the process, Robolectric on first use: Picasso's
        // provider hands it the context the avatars load with.
        context.contentResolver.acquireContentProviderClient("${context.packageName}.com.squareup.picasso")!!.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen on its menu tab, then the menu's profiles entry. */
    private fun openProfiles(): MainActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        // Selecting the menu tab puts a BasePreferenceFragment in the container. The cast below
        // depends on it.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        val menu = activity.supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment
        menu.findPreference(activity.getString(R.string.key_menu_profiles)).performClick()
        idle()
        // Returned so the tests can find the list and the switcher inside the same activity.
        return activity
    }

    /** Runs the editor the main screen started, applies the action and hands its result back. */
    private fun edit(action: (EditProfileActivity) -> Unit) {
        // Takes the next start-for-result record from the queue. The editor must be started with
        // request code 101.
        val started = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(101, started.requestCode)
        main.pause()
        val editor = Robolectric.buildActivity(EditProfileActivity::class.java, started.intent).setup().get()
        // Lets work that the editor posted during setup run before the action touches its views.
        idle()
        action(editor)
        idle()
        assertTrue(editor.isFinishing)
        // Delivers the editor's result to the main activity, as the system does when a started
        // activity finishes. Without this, the main activity never learns of the change.
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        main.resume()
        idle()
    }

    private fun menuAction(activity: Activity, id: Int) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun rows(recycler: RecyclerView): List<View> {
        // Laying out at 480x800 creates the child views. The returned list holds only the laid-out
        // children, in screen order, so an index counts visible rows, not adapter positions.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * Each row must contain a profile_name TextView, or findViewById returns null and the call
     * fails.
     */
    private fun names(recycler: RecyclerView) = rows(recycler).map { it.findViewById<TextView>(R.id.profile_name).text.toString() }

    /**
     * Picasso decodes on its own threads and hands the avatars over in batches after a delay of the
     * (Robolectric's) clock, which moves on here.
     */
    private fun assertAvatar(color: Int, row: View) {
        // Polls up to 50 times. Each round advances the fake clock by 250 ms, reads the centre
        // pixel of the avatar bitmap, and sleeps 50 ms of real time for Picasso's threads, at most
        // about 12.5 s of fake time in all. The assertion after the loop reports the last pixel
        // read.
        var shown = 0
        for (attempt in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            val bitmap = (row.findViewById<ImageView>(R.id.profile_avatar).drawable as BitmapDrawable).bitmap
            shown = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
            if (shown == color) break
            Thread.sleep(50)
        }
        assertEquals(color, shown)
    }

    private fun touch(recycler: RecyclerView, action: Int, x: Float, y: Float) {
        // The down time and event time both use the current uptime, with meta state 0. The event
        // goes to the recycler, not to the row.
        val time = SystemClock.uptimeMillis()
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    @Test
    fun profileIsAddedWithAvatarRenamedReorderedAndDeleted() {
        val activity = openProfiles()
        val list = activity.findViewById<RecyclerView>(R.id.entity_recycler)
        val switcher = activity.findViewById<RecyclerView>(R.id.profile_switcher)
        // single requires exactly one profile before the test starts. Its name is kept to check
        // the ordering later.
        val first = names(list).single()

        // Add: a type, an avatar from the sheet (its cell 2 is ava_health), a name
        menuAction(activity, R.id.edit_add)
        edit { editor ->
            editor.findViewById<View>(R.id.profile_type_3).performClick()
            editor.findViewById<View>(R.id.tutorial_target_profile).performClick()
            idle()
            val sheet = editor.supportFragmentManager.findFragmentByTag("com.meldaro.diaries.fragment_dialog") as DialogFragment
            // The sheet's recycler id comes from com.meldaro.diaries.R, not the habitstracker R
            // used everywhere else in this file.
            val avatars = sheet.dialog!!.findViewById<RecyclerView>(com.meldaro.diaries.R.id.entity_recycler)
            // Index 2 is the third laid-out cell of the sheet.
            rows(avatars)[2].performClick()
            idle()
            editor.findViewById<EditText>(R.id.tutorial_profile_name).setText("Runner")
            menuAction(editor, R.id.edit_save)
        }
        val runner = HelperFactory.helper.profiles.single { it.name == "Runner" }
        // The stored avatar is a file name relative to filesDir, and that file must exist after
        // saving.
        assertTrue(File(context.filesDir, runner.avatar!!).exists())
        // The new profile is listed second in both the list and the switcher.
        assertEquals(listOf(first, "Runner"), names(list))
        assertEquals(listOf(first, "Runner"), names(switcher))
        // The centre pixel value that this avatar must show in both recyclers.
        val health = 0xFFCCBB47.toInt()
        assertAvatar(health, rows(switcher)[1])
        assertAvatar(health, rows(list)[1])

        // Rename: tap its row
        rows(list)[1].performClick()
        edit { editor ->
            editor.findViewById<EditText>(R.id.tutorial_profile_name).setText("Cyclist")
            menuAction(editor, R.id.edit_save)
        }
        assertEquals(listOf(first, "Cyclist"), names(list))
        assertEquals(listOf(first, "Cyclist"), names(switcher))
        assertAvatar(health, rows(switcher)[1])

        // Reorder: drag its handle above the first row
        val row = rows(list)[1]
        val handle = row.findViewById<View>(R.id.profile_drag)
        // The handle's centre in list coordinates adds the row's offset to the handle's offset.
        // This holds only while the handle is a direct child of the row, because left and top are
        // relative to the view's parent.
        val x = row.left + handle.left + handle.width / 2f
        val y = row.top + handle.top + handle.height / 2f
        // (the first move only hands the touch from the row to the list's drag helper)
        touch(list, MotionEvent.ACTION_DOWN, x, y)
        touch(list, MotionEvent.ACTION_MOVE, x, y - 10)
        // From the centre of row 1, moving up one row height plus 10 puts the pointer 10 px above
        // the centre of row 0.
        touch(list, MotionEvent.ACTION_MOVE, x, y - row.height - 10)
        touch(list, MotionEvent.ACTION_UP, x, y - row.height - 10)
        // Advances the fake clock one second so work posted after the drop runs before the store
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The stored order follows the drag, and so does the switcher.
        assertEquals(listOf("Cyclist", first), HelperFactory.helper.profiles.map { it.name })
        assertEquals(listOf("Cyclist", first), names(switcher))

        // Delete: tap its row, delete, confirm
        rows(list)[0].performClick()
        edit { editor ->
            menuAction(editor, R.id.edit_delete)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Deleting it leaves the original profile alone in the store and in both recyclers.
        assertEquals(listOf(first), HelperFactory.helper.profiles.map { it.name })
        assertEquals(listOf(first), names(list))
        assertEquals(listOf(first), names(switcher))
    }

    @Test
    fun aFourthProfileNeedsPro() {
        // With the one profile that already exists, two more make three, so the add below asks for
        // a fourth.
        HelperFactory.helper.create(Profile("Two"), Profile::class)
        HelperFactory.helper.create(Profile("Three"), Profile::class)
        val activity = openProfiles()

        menuAction(activity, R.id.edit_add)
        // the purchase screen opens in place of the profile editor
        assertEquals(PurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        // the purchase, as only a test may make it
        AppPreferences.saveBoolean(context, context.getString(R.string.key_purchased), true)
        menuAction(activity, R.id.edit_add)
        assertEquals(EditProfileActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun defaultRemindersComeWithANewProfileAndAllItOwnsGoesWithIt() {
        // The profile that exists before the test. !! throws if there is none.
        val mine = HelperFactory.helper.firstProfile!!
        val activity = openProfiles()
        val list = activity.findViewById<RecyclerView>(R.id.entity_recycler)

        menuAction(activity, R.id.edit_add)
        edit { editor ->
            editor.findViewById<View>(R.id.profile_type_3).performClick()
            // Clicking create_default_reminders before saving is what makes the reminders get
            // written.
            editor.findViewById<View>(R.id.create_default_reminders).performClick()
            menuAction(editor, R.id.edit_save)
        }
        // The new profile is expected last in helper.profiles.
        val sport = HelperFactory.helper.profiles.last()
        // the reminders are written off the main thread; the profile becomes current when they are
        for (attempt in 0 until 100) {
            idle()
            if (AppPreferences.getCurrentProfile(context) == sport.id) break
            Thread.sleep(50)
        }
        assertEquals(sport.id, AppPreferences.getCurrentProfile(context))
        val reminders = HelperFactory.helper.getDao(Reminder::class.java)
        // Exactly two reminders must point at the new profile through the profile_id column.
        assertEquals(2, reminders.queryForEq("profile_id", sport.id).size)

        // Written straight to the store, so the deletion must also remove data the screens never
        // created. The event on the old profile must survive.
        HelperFactory.helper.create(Event(profile = sport), Event::class)
        HelperFactory.helper.create(Event(profile = mine), Event::class)
        HelperFactory.helper.create(Note(profile = sport, title = "Run"), Note::class)
        // With two profiles, row 1 is the new one.
        rows(list)[1].performClick()
        edit { editor ->
            menuAction(editor, R.id.edit_delete)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        assertEquals(0, reminders.queryForEq("profile_id", sport.id).size)
        assertEquals(listOf(mine.id), HelperFactory.helper.getDao(Event::class.java).queryForAll().map { it.profile?.id })
        assertEquals(0L, HelperFactory.helper.getDao(Note::class.java).countOf())
        // Deleting the current profile leaves the stored current-profile value at -1.
        assertEquals(-1L, AppPreferences.getCurrentProfile(context))

        // the one profile left cannot be deleted
        rows(list)[0].performClick()
        // Built without pausing the main activity, only to inspect the editor's menu.
        val started = shadowOf(activity).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditProfileActivity::class.java, started.intent).setup().get()
        assertFalse(editor.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.edit_delete).isVisible)
    }
}
