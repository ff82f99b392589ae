/*
 * Drives the history screen, reached from the main activity's menu tab, over profiles, a category,
 * events and reminders seeded through HelperFactory.helper. setUp resets the process-wide
 * HistoryAdapter filter and makes AsyncTask work run inline. Some work still runs on other
 * threads, so idle advances the fake clock and sleeps in turns. The tests work the filter bar
 * (date bounds, profile avatars, category spinner, event and reminder toggles, the reset menu
 * item) and read either the visible TextViews or every event held in the adapter's DaySections.
 * The last two tests check that the first portion holds 30 events and that scrolling to the end
 * loads the rest.
 */
package com.meldaro.diaries.history

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    /**
     * Set in setUp before each test. Every test reads them.
     */
    private lateinit var me: Profile
    private lateinit var kid: Profile
    private lateinit var sport: Category
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        // The ids are read straight away (setCurrentProfile, tags, category ids), so the store
        // call must fill them in.
        me = Profile("Me").also { HelperFactory.helper.createOrUpdate(it, Profile::class) }
        kid = Profile("Kid").also { HelperFactory.helper.createOrUpdate(it, Profile::class) }
        sport = Category("Sport").also { HelperFactory.helper.createOrUpdate(it, Category::class) }
        AppPreferences.setTutorialShown(context)
        // Makes Me current. The first test still expects Kid's event to appear, so history is not
        // limited to the current profile.
        AppPreferences.setCurrentProfile(context, me.id)
        // The filter is shared for the whole process; each test starts, as a fresh start does, from the default
        HistoryAdapter.filter.reset()
        // AsyncTask work runs synchronously on the thread that starts it, so its results land
        // before the next idle.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * Local time, a given number of days back, at the given hour with minutes, seconds and
     * milliseconds set to zero. For example, daysAgo(1) is yesterday at 09:00:00.000 and
     * daysAgo(1, 10) is yesterday at 10:00.
     */
    private fun daysAgo(days: Int, hour: Int = 9): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -days)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /**
     * Stores a completed event whose schedule and completion are the same moment and returns it.
     * The category defaults to none.
     */
    private fun completed(text: String, profile: Profile, date: Date, category: Category? = null) =
            Event(profile = profile, category = category, status = EventStatus.Completed, schedule = date, completed = date, text = text)
                    .also { HelperFactory.helper.createOrUpdate(it, Event::class) }

    // Logged yesterday and two days ago by two profiles, and one still pending from yesterday
    private fun twoDaysOfEvents() {
        completed("Ran", me, daysAgo(1), sport)
        completed("Swam", kid, daysAgo(2))
        // Stored without a status or a completion time, so the Events toggle later treats it as
        // pending.
        HelperFactory.helper.createOrUpdate(Event(profile = me, schedule = daysAgo(1, 10), text = "Call mom"), Event::class)
    }

    private fun idle() {
        // Four rounds of 200 ms on the fake clock with 50 ms of real sleep give work on other
        // threads time to post back. The final idle drains whatever they posted.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The filter bar is inflated off the main thread
    private fun awaitFilterBar() {
        // Up to 50 idle rounds, each only while filter_layout is still missing. There is no
        // assertion, so a bar that never appears fails later at a findViewById.
        repeat(50) { if (main.get().findViewById<View>(R.id.filter_layout) == null) idle() }
    }

    // Menu tab, then its history entry
    private fun openHistory() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        val menu = main.get().supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment
        menu.findPreference(menu.getString(R.string.key_menu_history)).performClick()
        idle()
        // Waits for the filter bar because every filter test reaches its views through bar().
        awaitFilterBar()
    }

    private fun texts(view: View): List<String> = when {
        // Skips hidden subtrees, so the result is the text a user could see, collected depth first
        // in child order.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows() = texts(main.get().findViewById(R.id.container))

    // What the list holds, the rows out of sight included
    private fun shown() = (main.get().findViewById<RecyclerView>(R.id.entity_recycler).adapter as HistoryAdapter)
            .getCopyOfSectionsMap().values.filterIsInstance<HistoryAdapter.DaySection>().flatMap { it.events }.map { it.text }

    /**
     * The caller picks the view type. A wrong type throws ClassCastException where the result is
     * used.
     */
    private fun <T : View> bar(id: Int): T = main.get().findViewById(id)

    private fun click(id: Int) {
        bar<View>(id).performClick()
        idle()
    }

    private fun pickDate(id: Int, date: Date?) {
        click(id)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        if (date == null) {
            // The neutral button clears this bound only.
            picker.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        } else {
            val day = DateFormatter.toCalendar(date)
            // Calendar months are zero-based, as DatePicker.updateDate expects, so the fields pass
            // straight through.
            picker.datePicker.updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    private fun reset() {
        // Sends the reset item through onMenuItemSelected directly, as an options-panel selection.
        main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.filter_reset))
        idle()
    }

    @Test
    fun historyShowsTheEventsOfBothProfilesUnderTheirDays() {
        twoDaysOfEvents()
        openHistory()
        val rows = rows()
        val context = main.get()
        // The rows go in as the failure message. Both day headers use the start of the day,
        // formatted with the year.
        assertTrue(rows.toString(), rows.containsAll(listOf("Ran", "Swam", "Call mom",
                DateFormatter.formatDateWithYear(context, DateFormatter.startOfDay(daysAgo(1)).time),
                DateFormatter.formatDateWithYear(context, DateFormatter.startOfDay(daysAgo(2)).time))))
    }

    @Test
    fun datesFromAndToKeepOnlyTheDaysBetweenThemUntilReset() {
        twoDaysOfEvents()
        completed("Walked", me, daysAgo(3))
        openHistory()

        pickDate(R.id.filter_date_from, daysAgo(2))
        // A lower bound of two days ago keeps yesterday's and the day before's events and drops
        // Walked, which is three days old.
        assertEquals(listOf(true, true, false), listOf("Ran", "Swam", "Walked").map { shown().contains(it) })
        pickDate(R.id.filter_date_to, daysAgo(2))
        // With both bounds on the same day, only that day's Swam remains. The date-to label shows
        // formatDate of the chosen day.
        assertEquals(listOf(false, true, false), listOf("Ran", "Swam", "Walked").map { shown().contains(it) })
        assertEquals(DateFormatter.formatDate(main.get(), daysAgo(2)), bar<TextView>(R.id.filter_date_to).text.toString())

        // Clear drops one bound only
        pickDate(R.id.filter_date_from, null)
        // Only the upper bound of two days ago is left, so the older Walked comes back and
        // yesterday's Ran stays out.
        assertEquals(listOf(false, true, true), listOf("Ran", "Swam", "Walked").map { shown().contains(it) })
        assertEquals(main.get().getString(R.string.main_list_filter_not_set), bar<TextView>(R.id.filter_date_from).text.toString())

        reset()
        // Reset restores everything, the pending Call mom included, and the date labels show the
        // not-set text again.
        assertTrue(shown().containsAll(listOf("Ran", "Swam", "Walked", "Call mom")))
        assertEquals(main.get().getString(R.string.main_list_filter_not_set), bar<TextView>(R.id.filter_date_from).text.toString())
    }

    @Test
    fun profilesCategoryAndTypeButtonsNarrowTheList() {
        twoDaysOfEvents()
        openHistory()

        // A profile's avatar takes its events out, a second tap brings them back
        val profiles = bar<RecyclerView>(R.id.filter_profiles)
        // Avatar views carry their profile's id as a tag. first throws if no avatar is laid out
        // for that profile.
        fun avatar(profile: Profile) = (0 until profiles.childCount).map { profiles.getChildAt(it) }.first { it.tag == profile.id }
        avatar(kid).performClick()
        idle()
        // Tapping Kid removes only Kid's event. Both of Me's events, pending and completed, stay.
        assertEquals(listOf(true, false, true), listOf("Ran", "Swam", "Call mom").map { shown().contains(it) })
        avatar(kid).performClick()
        idle()
        assertTrue(shown().contains("Swam"))

        val spinner = bar<Spinner>(R.id.edit_category)
        // Each spinner item is a CategorySection, so the entry is matched by category id.
        spinner.setSelection((0 until spinner.count).first {
            (spinner.getItemAtPosition(it) as CategoriesAdapter.CategorySection).category.id == sport.id })
        idle()
        // Only Ran has the Sport category, so the pending Call mom and the uncategorised Swam drop
        // out.
        assertEquals(listOf(true, false, false), listOf("Ran", "Swam", "Call mom").map { shown().contains(it) })
        reset()

        // Events leaves out the pending ones, Reminders the completed ones
        click(R.id.filter_button_events)
        // The first tap on Events keeps the two completed events and hides the pending one. The
        // next tap undoes it.
        assertEquals(listOf(true, true, false), listOf("Ran", "Swam", "Call mom").map { shown().contains(it) })
        click(R.id.filter_button_events)
        click(R.id.filter_button_reminders)
        // With Reminders on, only the pending Call mom is left.
        assertEquals(listOf(false, false, true), listOf("Ran", "Swam", "Call mom").map { shown().contains(it) })
        click(R.id.filter_button_events)
        // After this sequence no event passes, and the container shows the filter_list_empty text.
        assertTrue(rows().contains(main.get().getString(R.string.filter_list_empty)))
    }

    @Test
    fun rowsScrolledIntoViewShowNoCategoryForEventsWithoutOne() {
        // One day of twenty, a minute apart: the first ten in Sport, the last ten in none
        for (i in 0 until 20) completed("Event $i", me, Date(daysAgo(1, 8).time + i * 60_000L), if (i < 10) sport else null)
        openHistory()
        assertTrue(rows().contains("Sport"))
        val list = main.get().findViewById<RecyclerView>(R.id.entity_recycler)
        // Forty scrolls of 50 px move 2000 px. Rows bound while scrolling for uncategorised events
        // must not keep the Sport text from earlier rows.
        repeat(40) { list.scrollBy(0, 50) }
        idle()
        assertTrue(rows().contains("Event 19"))
        assertFalse(rows().contains("Sport"))
    }

    @Test
    fun anActiveDailyRemindersEventsShowUnderTheirDaysForItsProfileOnly() {
        // A daily reminder for Me that starts two days ago. Its single event time is that day's
        // 09:00.
        val water = Reminder(profile = me, text = "Water", startDate = daysAgo(2), reminderPeriod = ReminderPeriod.EveryDay)
        HelperFactory.helper.createOrUpdate(water, Reminder::class)
        water.addEventTimes(listOf(EventTime(time = daysAgo(2))))
        // Called after addEventTimes so the added time is applied to the reminder.
        water.updateEventTimes()
        // Done at its 09:00 on each of the two past days
        for (day in 2 downTo 1) HelperFactory.helper.createOrUpdate(Event(reminder = water, profile = me, status = EventStatus.Completed,
                text = "Water $day", schedule = daysAgo(day), completed = daysAgo(day), originalTime = daysAgo(day)), Event::class)
        openHistory()
        val adapter = main.get().findViewById<RecyclerView>(R.id.entity_recycler).adapter as HistoryAdapter
        // Looks a day up by DateFormatter.dateKey. A day without a section gives null rather than
        // an empty list.
        fun day(days: Int) = (adapter.getSection(DateFormatter.dateKey(daysAgo(days))) as HistoryAdapter.DaySection?)?.events?.map { it.text }
        // Today's time is still to be done
        assertEquals(listOf(listOf("Water 2"), listOf("Water 1"), listOf("Water")), listOf(day(2), day(1), day(0)))

        // The reminder has no category: "no category" keeps it, a category leaves it out
        val spinner = bar<Spinner>(R.id.edit_category)
        // Selects the spinner entry with the given category id and then drains the looper. Here -2
        // is the no-category entry.
        fun pick(id: Long) = spinner.setSelection((0 until spinner.count).first {
            (spinner.getItemAtPosition(it) as CategoriesAdapter.CategorySection).category.id == id }).also { idle() }
        pick(-2L)
        // The no-category filter keeps all three, including today's entry that comes from the
        // reminder.
        assertEquals(listOf("Water 2", "Water 1", "Water"), shown())
        pick(sport.id)
        assertEquals(emptyList<String>(), shown())
        reset()

        // Only the other profiles selected
        val profiles = bar<RecyclerView>(R.id.filter_profiles)
        (0 until profiles.childCount).map { profiles.getChildAt(it) }.first { it.tag == me.id }.performClick()
        idle()
        // The reminder and its events belong to Me, so leaving only the other profiles selected
        // shows nothing.
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPortionFromJustAfterItsLastEvent() {
        // 30 days at 09:00 fill the first portion; yesterday's event is earlier in its day
        for (day in 31 downTo 2) completed("Day $day", me, daysAgo(day))
        completed("Early", me, daysAgo(1, 8))
        openHistory()
        val list = main.get().findViewById<RecyclerView>(R.id.entity_recycler)
        val adapter = list.adapter as HistoryAdapter
        // The first portion holds 30 of the 31 events, and Early is not among them.
        assertEquals(30, shown().size)
        assertFalse(shown().contains("Early"))

        // Scrolling to the last adapter item triggers the next portion. After idle it adds Early
        // and isPortionLoaded reports true.
        list.scrollToPosition(adapter.itemCount - 1)
        idle()
        assertEquals(31, shown().size)
        assertTrue(shown().contains("Early"))
        assertTrue(adapter.isPortionLoaded())
    }

    @Test
    fun aDayCutByTheThirtyStoredEventsIsFinishedByTheNextPortion() {
        // Four a day for ten days: the first 30 stored events end with two of the third day's four
        for (day in 10 downTo 1) for (hour in 9..12) completed("Day $day at $hour", me, daysAgo(day, hour))
        openHistory()
        val list = main.get().findViewById<RecyclerView>(R.id.entity_recycler)
        assertEquals(30, shown().size)

        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        // After scrolling to the end, all 40 are held, and the cut day is complete, down to its
        // 12:00 event.
        assertEquals(40, shown().size)
        assertTrue(shown().contains("Day 3 at 12"))
    }
}
