/*
 * Robolectric tests for the dashboard RecyclerView of MainActivity, in the state a first run
 * leaves. Before each test, AsyncTasks run inline, the widget cache is cleared, and the tutorial's
 * next button is pressed three times. MainActivity is then built from the intent the tutorial
 * started. The helpers read widgets by adapter position, where the last position is always the
 * add-button card. They also open the add sheet and the configurator fragment, and they simulate a
 * long-press drag by stepping paused Choreographer frames. The tests cover the default widgets and
 * their buttons, configuring, removing and reordering widgets across a restart that reads the
 * database, the purchase gate on a sixth widget, redraws, dropping a widget on the add card, and
 * leaving the dashboard early. They also cover an add sheet restored from saved state.
 */
package com.meldaro.diaries.dashboard

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.R
import com.meldaro.diaries.calendar.CalendarFragment
import com.meldaro.diaries.dashboard.factory.WidgetCache
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.history.filter.HistoryFilterFragment
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.PurchaseActivity
import com.meldaro.diaries.ui.activities.edit.EditNoteActivity
import com.meldaro.diaries.ui.activities.tutorial.ui.TutorialActivity2
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.addbutton.sheet.AddButtonSheet
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.WidgetConfiguratorFragment
import com.meldaro.diaries.ui.lists.NotesListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration

/**
 * The dashboard after the first-run tutorial (one default profile): its default widgets, and adding,
 * configuring, removing and dragging widgets. A tall screen keeps every widget laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h8000dp")
class DashboardWidgetsTest {

    /**
     * Some tests replace this activity, and every helper reads it afresh through the dashboard
     * getter.
     */
    private lateinit var main: MainActivity

    @Before
    fun passTutorial() {
        // The widgets and their lists load in AsyncTasks: run them in place.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // The widget cache lives as long as the process; a fresh install starts without it.
        WidgetCache.clear()
        val tutorial = Robolectric.buildActivity(TutorialActivity2::class.java).setup().get()
        // Three taps of next go through the tutorial, and its last step starts the main activity.
        repeat(3) {
            tutorial.findViewById<View>(R.id.tutorial_button_next).performClick()
            idle()
        }
        // Built from the intent the tutorial started, so it receives whatever that intent carries.
        main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(tutorial).nextStartedActivity).setup().get()
        idle()
    }

    // Every wait is bounded: it moves the clock on by [ms], so work that keeps reposting cannot hold the test.
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A getter, so it looks the view up in whichever activity main holds at the time.
     */
    private val dashboard get() = main.findViewById<RecyclerView>(R.id.main_dashboard)

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
     * tall-screen qualifier keeps every position laid out so the !! holds.
     */
    private fun widget(position: Int): View = dashboard.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Every click is followed by a 500 ms wait, so the views it changes have been rebuilt before
     * the next check.
     */
    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    /** Titles of the widgets, without the add button that closes the list. */
    private fun titles() = (0 until dashboard.adapter!!.itemCount - 1)
        .map { widget(it).findViewById<TextView>(R.id.widget_title).text.toString() }

    /**
     * Collects the text of each view in the subtree whose id matches. Any view with that id must
     * be a TextView, and unlike the calendar tests hidden views are included.
     */
    private fun texts(view: View, id: Int): List<String> = when {
        view.id == id -> listOf((view as TextView).text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    /**
     * Only the sheet's rows that are laid out as children are searched, and single() fails when
     * the title matches no row or more than one.
     */
    private fun addWidget(title: String) {
        click(widget(dashboard.adapter!!.itemCount - 1), R.id.widget_button_add)
        // Exactly one AddButtonSheet must be open; single() throws otherwise.
        val rows = main.supportFragmentManager.fragments.filterIsInstance<AddButtonSheet>().single()
            .dialog!!.findViewById<RecyclerView>(R.id.entity_recycler)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.list_text).text == title }.performClick()
        idle()
    }

    /**
     * Fails unless exactly one configurator fragment is attached.
     */
    private fun configurator(): View =
        main.supportFragmentManager.fragments.filterIsInstance<WidgetConfiguratorFragment>().single().requireView()

    /**
     * Renders the adapter's view for the selected position, so it reads the label as shown rather
     * than the item object.
     */
    private fun selectedText(spinner: Spinner) =
        spinner.adapter.getView(spinner.selectedItemPosition, null, spinner)
            .findViewById<TextView>(android.R.id.text1).text.toString()

    private fun touch(downTime: Long, action: Int, y: Float) {
        // Every event of one gesture shares downTime, uses the current uptime as its event time
        // and sits at the dashboard's horizontal centre.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, dashboard.width / 2f, y, 0)
        dashboard.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Long-presses a widget and drags it by [distance] pixels in small steps, then lets it go. */
    private fun drag(from: Int, distance: Float) {
        // Frames come 16 ms apart, so the drag's per-frame scrolling runs as the clock moves on.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // The finger starts 10 px below the top of the dragged widget, inside it.
        val start = widget(from).top + 10f
        val downTime = SystemClock.uptimeMillis()
        touch(downTime, MotionEvent.ACTION_DOWN, start)
        // The one-second hold after the down event lets the press be taken as a long press before
        // any move arrives.
        idle(1000)
        for (step in 1..15) {
            // The finger moves in 15 equal steps; for a distance of 150 px each step is 10 px, and
            // step 15 reaches start + 150.
            touch(downTime, MotionEvent.ACTION_MOVE, start + distance * step / 15)
            idle(50)
        }
        touch(downTime, MotionEvent.ACTION_UP, start + distance)
        // The long wait after release lets the drop settle and the new order be stored.
        idle(2000)
    }

    @Test
    fun tutorialWidgetsShowTheirEventsAndNotesAndTheirButtonsOpenTheirScreens() {
        // The four widgets the tutorial leaves, in this order; the add card is not counted.
        assertEquals(listOf("Upcoming events / Week", "Calendar: Month", "Missed events", "Notes"), titles())
        assertEquals(List(5) { "Make a note" }, texts(widget(0), R.id.event_text))
        // Both sample notes are made within the same second or so, so their order is left open.
        assertEquals(listOf("Sample note", "Sample photo note"), texts(widget(3), R.id.tv_note_title).sorted())

        // An event row acts as in the lists: ticking it completes the event.
        click(widget(0), R.id.event_checkbox)
        // Counts over every stored event, so exactly one event may be completed at this point.
        assertEquals(1, HelperFactory.helper.getAll(Event::class).count { it.status == EventStatus.Completed })

        click(widget(3), R.id.widget_second_support_action)
        val editor = shadowOf(main).nextStartedActivityForResult
        assertEquals(EditNoteActivity::class.java.name, editor.intent.component!!.className)
        // The test checks the request code the editor is started with.
        assertEquals(106, editor.requestCode)

        // Only the change of screen is awaited: the history list loads on its own.
        widget(0).findViewById<View>(R.id.widget_first_support_action).performClick()
        main.supportFragmentManager.executePendingTransactions()
        // Checked straight after the transaction, with no idle.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is HistoryFilterFragment)
        // Back on the dashboard its widgets are loaded again.
        main.onBackPressed()
        idle()
        assertEquals(listOf("Upcoming events / Week", "Calendar: Month", "Missed events", "Notes"), titles())

        click(widget(1), R.id.widget_calendar_form_open_calendar)
        // The calendar widget's open button replaces the dashboard with CalendarFragment.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is CalendarFragment)
        main.onBackPressed()
        idle()
        click(widget(3), R.id.widget_first_support_action)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is NotesListFragment)
    }

    @Test
    fun anAddedWidgetShowsItsSettingsAndRemovingAndReorderingSurviveAReload() {
        // Adding a widget opens its configurator straight away, which the next line requires.
        addWidget("Upcoming events")
        var config = configurator()
        assertEquals("- All -", selectedText(config.findViewById(R.id.widget_categories)))
        config.findViewById<Spinner>(R.id.widget_periods).setSelection(4) // Month
        config.findViewById<Spinner>(R.id.widget_limits).setSelection(1) // 3
        // The picked colour's tick is black on a light colour, white on a dark one.
        val colors = config.findViewById<RecyclerView>(R.id.widget_colors)
        fun tick(position: Int) =
            colors.getChildAt(position).findViewById<ImageView>(R.id.selectable_dot_indicator).drawable.colorFilter
        // The colour dots are found by their child index, so these positions must be laid out in
        // the colour list.
        click(colors.getChildAt(5), R.id.item_dot) // #FFA000
        assertEquals(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN), tick(5))
        click(colors.getChildAt(2), R.id.item_dot) // #E53935
        assertEquals(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), tick(2))
        // Once saved, the new widget takes position 4, after the four defaults and before the add
        // card, and its title and row count follow the chosen period and limit.
        click(config, R.id.widget_configurator_save)
        assertEquals("Upcoming events / Month", titles()[4])
        assertEquals(3, texts(widget(4), R.id.event_text).size)
        // The stored JSON holds the last colour picked, not the first.
        assertTrue(HelperFactory.helper.getAll(Widget::class).last().content!!.contains("\"widget_color\":\"#E53935\""))

        // Position 1 is the calendar widget; choosing a category adds " / category" to its title.
        click(widget(1), R.id.widget_configuration_menu)
        config = configurator()
        assertEquals("- All -", selectedText(config.findViewById(R.id.widget_categories)))
        config.findViewById<Spinner>(R.id.widget_categories).setSelection(1)
        val category = selectedText(config.findViewById(R.id.widget_categories))
        click(config, R.id.widget_configurator_save)
        assertEquals("Calendar: Month / $category", titles()[1])

        click(widget(2), R.id.widget_configuration_menu)
        // Removing the widget at position 2, "Missed events", moves the widgets after it up by
        // one.
        click(configurator(), R.id.widget_configurator_remove)
        assertEquals(listOf("Upcoming events / Week", "Calendar: Month / $category", "Notes", "Upcoming events / Month"), titles())

        // The finger starts at widget(3).top + 10 and moves by widget(0).top − 20 − widget(3).top,
        // so it ends at widget(0).top − 10, just above the first widget, which moves the dragged
        // widget to position 0.
        drag(3, widget(0).top - 20f - widget(3).top)
        assertEquals(listOf("Upcoming events / Month", "Upcoming events / Week", "Calendar: Month / $category", "Notes"), titles())

        // A new start reads the widgets from the database again.
        WidgetCache.clear()
        // After the cache is cleared, the rebuilt activity gets the order and titles from the
        // database alone.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals(listOf("Upcoming events / Month", "Upcoming events / Week", "Calendar: Month / $category", "Notes"), titles())
    }

    @Test
    fun aFreeUserAddsNoSixthWidgetWhileAProUserCan() {
        // A fifth widget is added with its limit at one note, so position 5 is now the add card.
        addWidget("Notes")
        configurator().findViewById<Spinner>(R.id.widget_limits).setSelection(0) // 1
        click(configurator(), R.id.widget_configurator_save)
        assertEquals(1, texts(widget(4), R.id.tv_note_title).size)

        click(widget(5), R.id.widget_button_add)
        // With five widgets and no purchase, the add card starts PurchaseActivity and opens no
        // sheet.
        assertEquals(PurchaseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.supportFragmentManager.fragments.none { it is AddButtonSheet })

        // The purchase flag is written straight into preferences, and the same tap then opens the
        // sheet.
        AppPreferences.saveBoolean(main, main.getString(R.string.key_purchased), true)
        click(widget(5), R.id.widget_button_add)
        assertEquals(1, main.supportFragmentManager.fragments.count { it is AddButtonSheet })
    }

    @Test
    fun completingAnEventFromItsSheetRedrawsTheCalendarWidget() {
        // The calendar's first child is kept, so that a redraw can be detected by the identity of
        // the view rather than by its content.
        val month = widget(1).findViewById<ViewGroup>(R.id.widget_calendar_form_calendar_type).getChildAt(0)
        // Tapping the first event row opens a dialog fragment, taken below as the last fragment
        // added.
        widget(0).findViewById<RecyclerView>(R.id.list_in_widget).getChildAt(0).performClick()
        idle()
        val sheet = (main.supportFragmentManager.fragments.last() as DialogFragment).dialog!!.window!!.decorView
        click(sheet, R.id.bottom_sheet_event_complete)
        assertEquals(1, HelperFactory.helper.getAll(Event::class).count { it.status == EventStatus.Completed })
        // A different child object shows that the calendar widget rebuilt its views after the
        // event was completed.
        assertNotSame(month, widget(1).findViewById<ViewGroup>(R.id.widget_calendar_form_calendar_type).getChildAt(0))
    }

    @Test
    fun draggingTheLastWidgetOntoTheAddButtonStoresNoWidget() {
        // The last widget is dragged down by its own height onto the add card; the stored count
        // and the order must stay the same.
        drag(3, widget(3).height.toFloat())
        assertEquals(4, HelperFactory.helper.sizeOf(Widget::class))
        assertEquals(listOf("Upcoming events / Week", "Calendar: Month", "Missed events", "Notes"), titles())
    }

    @Test
    fun leavingTheDashboardBeforeItsWidgetsHaveLoadedOpensTheOtherTab() {
        // The reload is started and the tab changed with no wait in between, so the navigation
        // happens while the widgets are still loading.
        main.refreshWidgets()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is NotesListFragment)
    }

    @Test
    fun anAddSheetRestoredBySystemClosesAndTheCardOpensANewOne() {
        // The controller is kept so its state can be saved.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        idle()
        click(widget(dashboard.adapter!!.itemCount - 1), R.id.widget_button_add)
        assertEquals(1, main.supportFragmentManager.fragments.count { it is AddButtonSheet })
        // Up to Android 8.1 the state is saved with the sheet open, before onStop closes it.
        val state = Bundle()
        // The state is saved while the sheet is open, and a new activity is created from that
        // Bundle.
        controller.saveInstanceState(state)
        main = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        idle()
        // The restored activity shows no sheet, and one tap on the card then opens exactly one.
        assertTrue(main.supportFragmentManager.fragments.none { it is AddButtonSheet })
        click(widget(dashboard.adapter!!.itemCount - 1), R.id.widget_button_add)
        assertEquals(1, main.supportFragmentManager.fragments.count { it is AddButtonSheet })
    }
}
