/*
 * Robolectric tests for the calendar screen of MainActivity, reached through the menu tab's
 * calendar preference. setUp stores two profiles with one event each, on the 10th and the 20th of
 * the current month. It runs AsyncTasks inline and then waits for the filter bar. The helpers find
 * a day's cell in the current month's page of the pager and collect the visible texts under a
 * view. The tests check that each cell shows its own events and that a tap opens that day's
 * history. They also check that the profile filter, the category spinner and reset change the
 * month, and that "today" brings the pager back.
 */
package com.meldaro.diaries.calendar

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.GridLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.calendar.month.MonthDays
import com.meldaro.diaries.calendar.month.day.MonthView
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.history.filter.HistoryFilterFragment
import com.meldaro.diaries.logic.calendar.pager.CalendarFormPager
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
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    /**
     * The current profile, set in preferences during setUp.
     */
    private lateinit var me: Profile
    /**
     * A second profile, used to check that the profile filter hides this profile's event but not
     * the current one's.
     */
    private lateinit var kid: Profile
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        // Both profiles are stored before me.id is written as the current profile and before the
        // events refer to them.
        me = Profile("Me").also { HelperFactory.helper.createOrUpdate(it, Profile::class) }
        kid = Profile("Kid").also { HelperFactory.helper.createOrUpdate(it, Profile::class) }
        AppPreferences.setTutorialShown(context)
        AppPreferences.setCurrentProfile(context, me.id)
        // HistoryAdapter.filter is reached through the class, not an instance, so a filter left by
        // an earlier test is cleared here.
        HistoryAdapter.filter.reset()
        // AsyncTasks run on the calling thread as soon as they are submitted.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Planned for the 10th and the 20th of this month, by two profiles
        HelperFactory.helper.createOrUpdate(Event(profile = me, schedule = dayOfMonth(10), text = "Dentist"), Event::class)
        HelperFactory.helper.createOrUpdate(Event(profile = kid, schedule = dayOfMonth(20), text = "Swim class"), Event::class)

        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The menu tab must be shown first, because the calendar is opened by clicking a
        // preference of the fragment that tab puts in the container.
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        val menu = main.get().supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment
        menu.findPreference(menu.getString(R.string.key_menu_calendar)).performClick()
        idle()
        awaitFilterBar()
    }

    /**
     * Gives today's month and year with the day replaced and the time set to 09:00:00; for
     * example, dayOfMonth(10) is the 10th of this month at nine.
     */
    private fun dayOfMonth(day: Int): Date = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
    }.time

    private fun idle() {
        // Four rounds each move the paused clock on by 200 ms and sleep 50 ms of real time so that
        // background threads can post back; the final idle runs whatever is then due.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The filter bar is inflated off the main thread
    private fun awaitFilterBar() {
        // Polls for at most 50 rounds, and once the view is found the remaining rounds do nothing.
        repeat(50) { if (main.get().findViewById<View>(R.id.filter_layout) == null) idle() }
    }

    /**
     * Collects texts depth-first in child order, and a view that is not VISIBLE hides its whole
     * subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun pager() = main.get().findViewById<CalendarFormPager>(R.id.calendar_pager)

    // The cell of this month's page for the day; the grid holds seven weekday headers first
    private fun cell(day: Int): View {
        val month = MonthDays(0)
        // The pager keeps more than one page as children, so the page is picked by its title
        // matching the month rather than by its position.
        val page = (0 until pager().childCount).map { pager().getChildAt(it) as MonthView }.first { it.title == month.formatMonthYear() }
        // The currentMonth check skips the leading and trailing days of the neighbouring months,
        // which can share the day number.
        val index = month.buildDays().indexOfFirst { it.currentMonth && DateFormatter.isSameDay(it.date, dayOfMonth(day)) }
        // For example, if the 10th is entry 12 of buildDays, its cell is grid child 19.
        return page.findViewById<GridLayout>(R.id.calendar_form_month_grid).getChildAt(7 + index)
    }

    private fun menu(id: Int) {
        // Sends the item id as an options-panel selection, the same path a toolbar menu tap takes.
        main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(id))
        idle()
    }

    private fun container() = main.get().supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun eachDayShowsItsEventsAndItsTapOpensTheHistoryOfThatDay() {
        assertTrue(container() is CalendarFragment)
        assertTrue(texts(cell(10)).contains("Dentist"))
        assertTrue(texts(cell(20)).contains("Swim class"))
        // The 11th is a control day with no event, so neither title may appear in it.
        assertFalse(texts(cell(11)).any { it == "Dentist" || it == "Swim class" })

        cell(10).performClick()
        idle()
        assertTrue(container() is HistoryFilterFragment)
        val rows = texts(main.get().findViewById(R.id.container))
        // The collected rows are the failure message.
        assertTrue(rows.toString(), rows.contains("Dentist"))
        assertFalse(rows.contains("Swim class"))

        // Back returns to the calendar, and the day's filter is not kept
        main.get().onBackPressed()
        idle()
        assertTrue(container().toString(), container() is CalendarFragment)
        assertTrue(texts(cell(10)).contains("Dentist"))
        // A null start date shows that the day filter set by the tap was cleared.
        assertEquals(null, HistoryAdapter.filter.startDate)
    }

    @Test
    fun profileFilterNarrowsTheMonthUntilResetAndTodayReturnsToThisMonth() {
        val profiles = main.get().findViewById<RecyclerView>(R.id.filter_profiles)
        (0 until profiles.childCount).map { profiles.getChildAt(it) }.first { it.tag == kid.id }.performClick()
        idle()
        assertFalse(texts(cell(20)).contains("Swim class"))
        assertTrue(texts(cell(10)).contains("Dentist"))

        menu(R.id.filter_reset)
        assertTrue(texts(cell(20)).contains("Swim class"))

        // Neither has a category: "no category" keeps both
        val spinner = main.get().findViewById<Spinner>(R.id.edit_category)
        // The spinner position is chosen by category id, not by label, so the order of the
        // spinner's items does not matter.
        spinner.setSelection((0 until spinner.count).first { (spinner.getItemAtPosition(it) as CategoriesAdapter.CategorySection).category.id == -2L })
        idle()
        assertTrue(texts(cell(10)).contains("Dentist") && texts(cell(20)).contains("Swim class"))
        menu(R.id.filter_reset)

        // The pager moves two pages on, so "today" has to change the page; the middle page, count
        // / 2, is expected to hold this month.
        pager().currentItem = pager().currentItem + 2
        idle()
        menu(R.id.calendar_today)
        assertEquals(pager().adapter!!.count / 2, pager().currentItem)
        assertTrue(texts(cell(10)).contains("Dentist"))
    }
}
