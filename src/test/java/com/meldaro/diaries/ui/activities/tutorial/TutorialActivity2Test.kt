/*
 * Robolectric tests of the first run: on a fresh install MainActivity starts TutorialActivity2 and
 * finishes, and the tests fill in the profile cards before pressing next or skip. Afterwards they
 * check the profiles, reminders, notes and widgets stored, the preferences written and the
 * MainActivity the tutorial opens. A fourth test checks the limit on profile cards and how a
 * purchase lifts it. Because setUp runs AsyncTasks inline and starts Picasso's provider, the saves
 * and avatar loads finish within each click.
 */
package com.meldaro.diaries.ui.activities.tutorial

import android.app.AlarmManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.dashboard.main.MainDashboardFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.tutorial.ui.TutorialActivity2
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.lists.NotesListFragment
import com.meldaro.diaries.ui.lists.RemindersListFragment
import com.meldaro.diaries.ui.lists.TasksListFragment
import de.hdodenhof.circleimageview.CircleImageView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TutorialActivity2Test {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var tutorial: TutorialActivity2

    @Before
    fun setUp() {
        // The tutorial's database work runs in AsyncTasks: run them in place so the test waits for them.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Android starts the manifest's providers with the process, Robolectric on first use: Picasso's
        // provider hands it the context the avatars load with.
        context.contentResolver.acquireContentProviderClient("${context.packageName}.com.squareup.picasso")!!.close()
    }

    /**
     * Only the main looper needs idling here, since AsyncTasks already run inline.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The launcher on a fresh install, which opens the tutorial; then next to the profiles page. */
    private fun openProfilesPage() {
        // No tutorial flag is set, so MainActivity hands off to the tutorial instead of showing
        // its own screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(TutorialActivity2::class.java.name, started.component!!.className)
        assertTrue(main.isFinishing)
        // The tutorial is built from the very intent MainActivity fired.
        tutorial = Robolectric.buildActivity(TutorialActivity2::class.java, started).setup().get()
        click(R.id.tutorial_button_next)
    }

    private fun click(id: Int) {
        tutorial.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * findViewByPosition gives null for a card that is not laid out, and the !! then throws.
     */
    private fun card(position: Int) = tutorial.findViewById<RecyclerView>(R.id.tutorial_profiles_list).layoutManager!!.findViewByPosition(position)!!

    /**
     * Counts the adapter's items, laid out or not.
     */
    private fun cardCount() = tutorial.findViewById<RecyclerView>(R.id.tutorial_profiles_list).adapter!!.itemCount

    @Test
    fun nextWithTwoProfilesCreatesThemWithDefaultsAndOpensTheMainScreen() {
        openProfilesPage()
        // The first card gets a type but no typed name; the assertions below expect it stored as
        // Sport with the name "Sport".
        card(0).findViewById<View>(R.id.profile_type_3).performClick()
        click(R.id.tutorial_profiles_add)
        card(1).findViewById<View>(R.id.profile_type_2).performClick()
        card(1).findViewById<EditText>(R.id.tutorial_profile_name).setText("Me")
        // The avatar of the second card from the picker sheet.
        card(1).findViewById<View>(R.id.tutorial_target_profile).performClick()
        idle()
        // The picker's list id comes from the com.meldaro.diaries R class, not the app's.
        val avatars = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.meldaro.diaries.R.id.entity_recycler)
        avatars.getChildAt(1).performClick()
        idle()
        val shown = (card(1).findViewById<View>(R.id.tutorial_target_profile)
                .findViewById<CircleImageView>(R.id.profile_avatar).drawable as BitmapDrawable).bitmap
        // Robolectric's bitmap shadow records the resource a bitmap was decoded from, which shows
        // the picked avatar reached the card.
        assertEquals(R.drawable.ava_default, shadowOf(shown).createdFromResId)

        // Two more presses of next finish the tutorial: the checks below find its data saved and
        // MainActivity started.
        click(R.id.tutorial_button_next)
        click(R.id.tutorial_button_next)

        val profiles = HelperFactory.helper.profiles
        // Profiles come back in card order.
        assertEquals(listOf("Sport" to ProfileType.Sport, "Me" to ProfileType.Mood), profiles.map { it.name to it.type })
        // Each avatar is a file name under filesDir, and the file exists for both profiles, the
        // first card's too, though no avatar was picked for it.
        profiles.forEach { assertTrue(File(context.filesDir, it.avatar!!).exists()) }
        // Each gets the evening note reminder and those of its type: squats for Sport, mood and a hug for Mood.
        assertEquals(listOf(2, 3), profiles.map { HelperFactory.helper.getActiveReminders(it.id).size })
        // The total over both profiles, 2 + 3.
        assertEquals(5L, HelperFactory.helper.sizeOf(Reminder::class))
        // The same two notes and four widgets as after skip, though two profiles were made.
        assertEquals(2L, HelperFactory.helper.sizeOf(Note::class))
        assertEquals(4L, HelperFactory.helper.sizeOf(Widget::class))
        // The first card's profile becomes current.
        assertEquals(profiles[0].id, AppPreferences.getCurrentProfile(context))
        assertTrue(AppPreferences.isTutorialShown(context))

        val opened = shadowOf(tutorial).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(tutorial.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        // Idling runs the work MainActivity posted at start, which includes arming the alarm
        // checked below.
        idle()
        // The main screen arms the alarm of the next default reminder.
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        // Each alarm's PendingIntent keeps the intent it wraps, whose action identifies the
        // reminder alarm.
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent.action == "com.meldaro.diaries.habitstracker.SCHEDULE_EVENT" })
        val switcher = main.findViewById<RecyclerView>(R.id.profile_switcher)
        assertEquals(listOf("Sport", "Me"), (0 until switcher.childCount).map {
            switcher.getChildAt(it).findViewById<TextView>(R.id.profile_name).text.toString() })
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        val screens = mapOf(R.id.navigation_reminders to RemindersListFragment::class.java,
                R.id.navigation_tasks to TasksListFragment::class.java,
                R.id.navigation_notes to NotesListFragment::class.java,
                R.id.navigation_menu to BasePreferenceFragment::class.java,
                R.id.navigation_main to MainDashboardFragment::class.java)
        // Each tab must show its own fragment and set the activity title to that menu item's
        // title; the main tab comes last, so the loop ends on the dashboard.
        for ((item, screen) in screens) {
            navigation.selectedItemId = item
            idle()
            assertEquals(screen, main.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
            assertEquals(navigation.menu.findItem(item).title, main.title)
        }
    }

    @Test
    fun nextWithAnUntouchedCardMakesADefaultProfileWithTheNoteReminderOnly() {
        openProfilesPage()
        click(R.id.tutorial_button_next)
        click(R.id.tutorial_button_next)

        val profile = HelperFactory.helper.profiles.single()
        assertEquals(context.getString(R.string.default_profile_name), profile.name)
        // An untouched card leaves the profile with no avatar file at all.
        assertEquals(null, profile.avatar)
        assertEquals(listOf(context.getString(R.string.tutorial_default_event_make_note)),
                HelperFactory.helper.getActiveReminders(profile.id).map { it.text })
        assertEquals(MainActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component!!.className)
    }

    @Test
    fun skipKeepsTheDefaultProfileAndAddsNotesAndWidgets() {
        openProfilesPage()
        click(R.id.tutorial_button_skip)

        assertEquals(listOf(context.getString(R.string.default_profile_name)), HelperFactory.helper.profiles.map { it.name })
        // Skip stores no reminders, unlike next, yet still adds the notes and widgets.
        assertEquals(0L, HelperFactory.helper.sizeOf(Reminder::class))
        assertEquals(2L, HelperFactory.helper.sizeOf(Note::class))
        assertEquals(4L, HelperFactory.helper.sizeOf(Widget::class))
        assertTrue(AppPreferences.isTutorialShown(context))
        assertEquals(MainActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component!!.className)
    }

    @Test
    fun freeUsersAddAtMostThreeProfileCards() {
        openProfilesPage()
        val add = tutorial.findViewById<View>(R.id.tutorial_profiles_add)
        click(R.id.tutorial_profiles_add)
        assertTrue(add.isEnabled)
        click(R.id.tutorial_profiles_add)
        // One card at open plus two adds makes three, the limit for users without the purchase.
        assertEquals(3, cardCount())
        assertFalse(add.isEnabled)

        // Removing a card enables the add button again.
        card(2).findViewById<View>(R.id.tutorial_profile_remove).performClick()
        idle()
        assertEquals(2, cardCount())
        assertTrue(add.isEnabled)

        // The purchase (written here by the test) lifts the limit.
        AppPreferences.saveBoolean(context, context.getString(R.string.key_purchased), true)
        click(R.id.tutorial_profiles_add)
        click(R.id.tutorial_profiles_add)
        // From two cards, two adds reach four, and the button stays enabled past the old limit.
        assertEquals(4, cardCount())
        assertTrue(add.isEnabled)
    }
}
