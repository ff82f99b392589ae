/*
 * Robolectric tests that drive MainActivity and EditEventActivity together: an event is logged
 * from the history screen, a save with neither title nor category is refused, and a completed
 * event's date is changed through the date picker before the event is deleted. Each test stores a
 * profile, marks the tutorial as shown and selects that profile before building MainActivity, so
 * the main screen opens rather than the tutorial. Helpers switch tabs and flatten the visible
 * text, and the tests check what the editor saved by reading events straight back through
 * HelperFactory.helper.
 */
package com.meldaro.diaries.ui.activities.edit

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.avatarpicker.EventBottomSheet
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EditEventActivityTest {

    private lateinit var profile: Profile
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        profile = Profile("Me")
        HelperFactory.helper.createOrUpdate(profile, Profile::class)
        AppPreferences.setTutorialShown(context)
        // New events are tied to the current profile, which the first test checks against this
        // profile's id.
        AppPreferences.setCurrentProfile(context, profile.id)
        // The history's filter lives as long as the process, which the tests share: it starts here as on a fresh start.
        HistoryAdapter.filter.reset()
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist on return.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    // Posted work and the history's background loads
    private fun idle() {
        // Background loads finish on other threads and post their results to the main looper, so
        // each round sleeps to let them finish and then idles to run what they posted; the last
        // idle catches work posted during the final sleep.
        repeat(4) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Menu tab, then its history entry
    private fun openHistory() {
        // Setting the selected item fires the navigation listener as a tap would, which swaps the
        // fragment in the container.
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        // The cast throws if the menu tab shows any other fragment type.
        val menu = main.get().supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment
        menu.findPreference(menu.getString(R.string.key_menu_history)).performClick()
        idle()
    }

    /**
     * A hidden view and its whole subtree give nothing, so only text the user could see is
     * collected; EditText is a TextView, so typed text counts too.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun historyRows() = texts(main.get().findViewById(R.id.container))

    /**
     * Reads every stored event, of any profile.
     */
    private fun stored() = HelperFactory.helper.getAll(Event::class)

    /**
     * RoboMenuItem carries only the id, which is all the editor's menu handler needs to act.
     */
    private fun save(editor: EditEventActivity) = editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_save))

    @Test
    fun eventLoggedFromTheHistoryIsStoredAndShownThere() {
        openHistory()
        assertTrue(historyRows().contains(main.get().getString(R.string.history_list_empty)))

        main.get().findViewById<View>(R.id.fab_history).performClick()
        // nextStartedActivity takes the intent the fab fired, so the editor starts with exactly
        // the extras the history screen gave it.
        val editor = Robolectric.buildActivity(EditEventActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        assertEquals(editor.getString(R.string.activity_event_new), editor.title)
        editor.findViewById<EditText>(R.id.edit_title).setText("Walked the dog")
        editor.findViewById<EditText>(R.id.edit_comment).setText("Long walk")
        save(editor)
        // The editor finishes only after a save is accepted; the next test relies on this to
        // detect a refused save.
        assertTrue(editor.isFinishing)

        val event = stored().single()
        assertEquals("Walked the dog", event.text)
        assertEquals("Long walk", event.comment)
        assertEquals(EventStatus.Completed, event.status)
        assertEquals(profile.id, event.profile!!.id)
        assertNull(event.category)
        // The completion time is taken at save, so it cannot be later than this check.
        assertTrue(event.completed!!.time <= System.currentTimeMillis())

        // Back from the editor, the user leaves the history and opens it again
        main.pause().resume()
        // Leaving and reopening the history makes it build its rows again from the database.
        main.get().onBackPressed()
        idle()
        openHistory()
        // The row texts become the failure message.
        assertTrue(historyRows().toString(), historyRows().contains("Walked the dog"))
    }

    @Test
    fun saveWithoutTitleIsRefusedUnlessACategoryNamesTheEvent() {
        val category = Category("Walks")
        HelperFactory.helper.createOrUpdate(category, Category::class)
        // Built without an intent, the editor starts a new event.
        val editor = Robolectric.buildActivity(EditEventActivity::class.java).setup().get()

        save(editor)
        assertFalse(editor.isFinishing)
        assertEquals(editor.getString(R.string.edit_title_empty), editor.findViewById<EditText>(R.id.edit_title).error)
        assertTrue(stored().isEmpty())

        val spinner = editor.findViewById<Spinner>(R.id.edit_category)
        // The entry is found by the category's id, not by position, since the spinner's items are
        // CategorySection wrappers; first throws if the category is missing.
        spinner.setSelection((0 until spinner.count).first {
            (spinner.getItemAtPosition(it) as CategoriesAdapter.CategorySection).category.id == category.id })
        save(editor)
        assertTrue(editor.isFinishing)
        // With the title left empty, the saved event takes the chosen category's name.
        assertEquals("Walks", stored().single().title)
    }

    /**
     * For days = 2 on the 10th at 15:42 this gives the 8th at 09:00:00.000; the zeroed fields make
     * the Date exact to the millisecond for the equality checks below.
     */
    private fun daysAgoAtNine(days: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -days)
        set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun completedEventIsEditedFromTheHistoryAndDeleted() {
        val yesterday = daysAgoAtNine(1).time
        // The same moment serves as schedule and completion, so the later checks can show that
        // only the completion moves.
        val event = Event(profile = profile, status = EventStatus.Completed, schedule = yesterday, completed = yesterday, text = "Ran")
        HelperFactory.helper.createOrUpdate(event, Event::class)
        openHistory()

        // Row, then the edit entry of its sheet
        val list = main.get().findViewById<RecyclerView>(R.id.entity_recycler)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Ran") }.performClick()
        idle()
        // The sheet is looked up by this tag; the cast throws if another fragment holds it.
        val sheet = main.get().supportFragmentManager.findFragmentByTag("com.meldaro.diaries.fragment_dialog") as EventBottomSheet
        sheet.dialog!!.findViewById<View>(R.id.bottom_sheet_event_edit).performClick()
        val editor = Robolectric.buildActivity(EditEventActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        assertEquals(editor.getString(R.string.activity_event_edit), editor.title)
        assertEquals("Ran", editor.findViewById<EditText>(R.id.edit_title).text.toString())

        // New title and one day earlier from the date picker
        editor.findViewById<EditText>(R.id.edit_title).setText("Ran 5 km")
        editor.findViewById<View>(R.id.edit_date).performClick()
        idle()
        // The date dialog is a framework AlertDialog, unlike the appcompat one used by the delete
        // confirmation.
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val twoDaysAgo = daysAgoAtNine(2)
        // Depth-first search of the view tree that returns the first DatePicker found, or null.
        fun datePicker(view: View): DatePicker? = view as? DatePicker
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { datePicker(group.getChildAt(it)) } }
        // Calendar.MONTH counts from zero, as updateDate expects.
        datePicker(picker.window!!.decorView)!!.updateDate(twoDaysAgo[Calendar.YEAR], twoDaysAgo[Calendar.MONTH], twoDaysAgo[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        save(editor)

        // The same event, completed at the new time; its schedule stays
        val edited = stored().single()
        // The same id shows the save updated the row instead of inserting a second one.
        assertEquals(event.id, edited.id)
        assertEquals("Ran 5 km", edited.text)
        assertEquals(twoDaysAgo.time, edited.completed)
        assertEquals(yesterday, edited.schedule)

        // The editor reads the event to edit from the "entity" extra.
        val again = Robolectric.buildActivity(EditEventActivity::class.java, Intent().putExtra("entity", edited)).setup().get()
        again.onOptionsItemSelected(RoboMenuItem(R.id.edit_delete))
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The editor reports this exact result code after a confirmed delete.
        assertEquals(999, shadowOf(again).resultCode)
        assertTrue(stored().isEmpty())
    }
}
