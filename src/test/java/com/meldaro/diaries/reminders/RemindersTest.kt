/*
 * Tests reminders end to end under Robolectric: creating reminders and tasks in
 * EditReminderActivity, acting on them from their bottom sheets, working on their events, and the
 * alarms and lists that follow. Each test starts with MainActivity on the reminders tab. Helpers
 * drive the editor's pickers through ShadowDialog and the sheets through their fragment tag.
 * Results are checked in three places: the database through HelperFactory.helper, the list rows
 * that are laid out, and the alarms ShadowAlarmManager recorded. A few tests store reminders
 * directly with customReminder and call the reminder's event logic without any UI.
 */
package com.meldaro.diaries.reminders

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.dashboard.main.EntityListFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderPeriodMonthType
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.logic.schedule.NotifyReceiver
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.reminders.times.EventTimeAdapter
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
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
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration
import java.util.Calendar

/**
 * Reminders from the reminders tab: the editor (J7), the reminder sheet (J6), the actions on their
 * events (J8) and the alarms they set (J21).
 */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Created anew by setUp before each test; every helper that taps the main screen or reads its
     * list goes through it.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // AsyncTask work runs inline, so database loads have finished once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        AppPreferences.setTutorialShown(context)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Each test starts on the reminders tab; tests that move to another tab switch back
        // themselves when they need this list again.
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_reminders
        idle()
    }

    /**
     * Unlike a bare idle, this moves the looper clock forward 500 ms and runs everything due in
     * that span, so delayed posts, such as a sheet or dialog being shown, have happened before the
     * next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Tomorrow at the given hour and minute, the start day of the reminders made here. */
    private fun tomorrowAt(hour: Int, minute: Int = 0): Calendar = DateFormatter.truncateToMinute(Calendar.getInstance()).apply {
        add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
    }

    /** FAB → editor: a daily reminder starting tomorrow at the given times (hour to minute), several times a day if more than one. */
    private fun makeReminder(title: String, vararg times: Pair<Int, Int>): EditReminderActivity {
        // The create button starts the editor through an intent; nextStartedActivity takes that
        // intent off the queue, so later calls see only newer starts.
        main.get().findViewById<View>(R.id.fab_create_reminder).performClick()
        val editor = openEditor(shadowOf(main.get()).nextStartedActivity)
        editor.findViewById<EditText>(R.id.edit_title).setText(title)
        editor.findViewById<View>(R.id.change_reminder_period).performClick()
        idle()
        val periods = sheet(editor).dialog!!.findViewById<RecyclerView>(R.id.reminder_periods)
        // The period list is indexed by ReminderPeriod's ordinal, so its rows must keep the enum's
        // order; a position that is not laid out gives a null holder and fails here.
        periods.findViewHolderForAdapterPosition(ReminderPeriod.EveryDay.ordinal)!!.itemView.performClick()
        idle()
        editor.findViewById<View>(R.id.reminder_start_date).performClick()
        idle()
        // Only the year, month and day of this value reach the date picker.
        val start = tomorrowAt(0)
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(start[Calendar.YEAR], start[Calendar.MONTH], start[Calendar.DAY_OF_MONTH])
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // With one time the single-time field is used; otherwise the editor switches to several
        // times, whose list already holds one row, so a row is added only before the second and
        // later times.
        if (times.size == 1) {
            editor.findViewById<View>(R.id.reminder_single_time).performClick()
            pickTime(times[0])
        } else {
            editor.findViewById<View>(R.id.several_times_in_day).performClick()
            times.forEachIndexed { i, time ->
                if (i > 0) editor.findViewById<View>(R.id.add_reminder_time).performClick()
                // Lets the RecyclerView lay out a newly added row before its view holder is looked
                // up.
                idle()
                editor.findViewById<RecyclerView>(R.id.reminder_times).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
                pickTime(time)
            }
        }
        save(editor)
        return editor
    }

    private fun pickTime(time: Pair<Int, Int>) {
        idle()
        // The picker is whatever dialog opened last, so this must follow the click that opened it;
        // any other dialog shown in between makes the cast fail.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(time.first, time.second)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun save(editor: EditReminderActivity) {
        // The save is triggered through the menu callback with a fake item, not through a toolbar
        // click.
        editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_save))
        // The main screen is cycled through pause and resume before its list is checked, so the
        // list assertions that follow run after it has resumed again.
        main.pause().resume()
        idle()
    }

    /**
     * Built from the intent the main screen recorded, since Robolectric does not start the
     * activity itself.
     */
    private fun openEditor(intent: Intent) = Robolectric.buildActivity(EditReminderActivity::class.java, intent).setup().get()

    /**
     * The editor's period sheet and the main screen's sheets are all found under this one tag; if
     * none is attached, the cast throws.
     */
    private fun sheet(activity: androidx.fragment.app.FragmentActivity) =
            activity.supportFragmentManager.findFragmentByTag("com.meldaro.diaries.fragment_dialog") as DialogFragment

    private fun tapInSheet(id: Int) {
        sheet(main.get()).dialog!!.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The latest dialog may be an AppCompat or a framework AlertDialog; either is confirmed with
     * its positive button, and any other kind throws on the cast.
     */
    private fun confirm() {
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            else -> (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    /**
     * Returns only the rows the RecyclerView has laid out, in screen order; items scrolled out of
     * view are left out.
     */
    private fun rows(): List<View> {
        val list = main.get().supportFragmentManager.findFragmentById(R.id.container)!!.view!!
                .findViewById<RecyclerView>(R.id.entity_recycler)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun reminderTitles() = rows().map { it.findViewById<TextView>(R.id.reminder_title).text.toString() }

    /**
     * Throws NoSuchElementException when no visible row has this title.
     */
    private fun reminderRow(title: String) = rows().first { it.findViewById<TextView>(R.id.reminder_title).text == title }

    private fun showEvents(title: String) {
        reminderRow(title).performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_reminder_show_events)
    }

    /**
     * Only event rows have a checkbox, so this drops rows of any other kind in the list.
     */
    private fun eventRows() = rows().filter { it.findViewById<View>(R.id.event_checkbox) != null }

    /**
     * Read from the database rather than the screen, so these show what was stored whatever the
     * list currently displays.
     */
    private fun reminders() = HelperFactory.helper.getAll(Reminder::class)

    private fun reminder(title: String) = reminders().firstOrNull { it.text == title }

    private fun events(status: EventStatus) = HelperFactory.helper.getAll(Event::class).filter { it.status == status }

    /**
     * Keeps the scheduled alarms whose PendingIntent was made from an intent with this action.
     */
    private fun alarms(action: String) = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == action }

    /**
     * singleOrNull gives null both when there is no event alarm and when there are several.
     */
    private fun eventAlarm(): ShadowAlarmManager.ScheduledAlarm? =
            alarms("com.meldaro.diaries.habitstracker.SCHEDULE_EVENT").singleOrNull()

    // J7: FAB → editor → daily, several times a day, two times → saved, listed, alarm at the nearer time
    @Test
    fun dailyReminderWithTwoTimesMadeInTheEditorIsStoredListedAndScheduled() {
        // Times are entered out of order; the stored list comes back sorted, and the alarm goes to
        // the earlier one, 08:15 on tomorrow's start day.
        val editor = makeReminder("Water", 18 to 30, 8 to 15)

        assertTrue(editor.isFinishing)
        val reminder = reminders().single()
        assertEquals(ReminderPeriod.EveryDay, reminder.reminderPeriod)
        assertTrue(reminder.multiplyTimes)
        assertEquals(listOf("08:15", "18:30"), reminder.loadEventTimes().map { DateFormatter.formatTime24(it.time!!) })
        assertEquals(listOf("Water"), reminderTitles())
        assertEquals(tomorrowAt(8, 15).timeInMillis, eventAlarm()!!.triggerAtTime)
    }

    // J7: two rows on the same clock time are marked as clashing and the save is refused
    @Test
    fun clashingTimesKeepTheEditorOpen() {
        main.get().findViewById<View>(R.id.fab_create_reminder).performClick()
        val editor = openEditor(shadowOf(main.get()).nextStartedActivity)
        editor.findViewById<EditText>(R.id.edit_title).setText("Water")
        editor.findViewById<View>(R.id.several_times_in_day).performClick()
        editor.findViewById<View>(R.id.add_reminder_time).performClick()
        idle()
        val times = editor.findViewById<RecyclerView>(R.id.reminder_times)
        // Reads the time the editor gave the first row, so the second row can be set to exactly
        // its hour and minute.
        val firstTime = (times.adapter as EventTimeAdapter).getEventTimes()[0].time!!
        times.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        pickTime(firstTime.hours to firstTime.minutes)

        // A refused save leaves the editor open and stores nothing.
        editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_save))
        assertFalse(editor.isFinishing)
        assertTrue(reminders().isEmpty())
    }

    // J7: rows clash while two of them share a clock time, whatever their dates: deleting or moving one of three keeps
    // the clash, moving the last but one away ends it, also when it moves onto another clash first
    @Test
    fun timesClashByClockTimeUntilOnlyOneRowHoldsIt() {
        main.get().findViewById<View>(R.id.fab_create_reminder).performClick()
        val editor = openEditor(shadowOf(main.get()).nextStartedActivity)
        editor.findViewById<EditText>(R.id.edit_title).setText("Water")
        editor.findViewById<View>(R.id.several_times_in_day).performClick()
        idle()
        val times = editor.findViewById<RecyclerView>(R.id.reminder_times)
        fun add() = editor.findViewById<View>(R.id.add_reminder_time).performClick().also { idle() }
        fun pick(row: Int, hour: Int) = times.findViewHolderForAdapterPosition(row)!!.itemView.performClick().also { pickTime(hour to 0) }
        // Attempts a save and reports whether the editor finished; a refused save leaves the
        // editor usable for the next step.
        fun savable(): Boolean {
            editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_save))
            return editor.isFinishing
        }
        // 23:00 today, then the added rows fall on tomorrow; all three at 9:00
        pick(0, 23)
        add(); add()
        pick(1, 9); pick(2, 9); pick(0, 9)
        // Rows 0 to 2 now all read 9:00; this opens row 2's picker, whose neutral button removes
        // the row, leaving two rows at 9:00, still a clash.
        times.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertFalse(savable())

        // A new row 2 at 9:00 makes three again; moving row 1 to 10:00 leaves rows 0 and 2 sharing
        // 9:00, so the save is still refused.
        add(); pick(2, 9)
        pick(1, 10)
        assertFalse(savable())
        // Row 2 at 10:00 ends the 9:00 clash but lands on row 1's time; moving it on to 11:00
        // leaves 9, 10 and 11, and the save finishes the editor.
        pick(2, 10); pick(2, 11)
        assertTrue(savable())
    }

    // J7: the period sheet still sets the period after the system recreates the editor, its state saved before the
    // stop as Android before 9 orders it (the stop's dismissal of the sheet then comes too late)
    @Test
    fun periodSheetStillPicksAfterTheEditorIsRecreated() {
        main.get().findViewById<View>(R.id.fab_create_reminder).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        val first = Robolectric.buildActivity(EditReminderActivity::class.java, intent).setup()
        first.get().findViewById<View>(R.id.change_reminder_period).performClick()
        idle()
        val state = Bundle()
        // The state is saved after pause and before stop, and the activity is then destroyed while
        // the sheet is still attached.
        first.pause().saveInstanceState(state).stop().destroy()
        // A new editor from the same intent is created from the saved state, so its fragment
        // manager restores the sheet under the same tag.
        val editor = Robolectric.buildActivity(EditReminderActivity::class.java, intent).setup(state).get()
        idle()
        val periods = sheet(editor).dialog!!.findViewById<RecyclerView>(R.id.reminder_periods)
        periods.findViewHolderForAdapterPosition(ReminderPeriod.EveryWeek.ordinal)!!.itemView.performClick()
        idle()
        assertEquals(ReminderPeriod.EveryWeek, editor.entity.reminderPeriod)
    }

    // J7: a custom period (Other) stores its repeat rule, here every 2 days ending after 5 events
    @Test
    fun customPeriodStoresItsRepeat() {
        main.get().findViewById<View>(R.id.fab_create_reminder).performClick()
        val editor = openEditor(shadowOf(main.get()).nextStartedActivity)
        editor.findViewById<EditText>(R.id.edit_title).setText("Run")
        editor.findViewById<View>(R.id.change_reminder_period).performClick()
        idle()
        val periods = sheet(editor).dialog!!.findViewById<RecyclerView>(R.id.reminder_periods)
        // The Other row may lie beyond the laid-out part of the list; scrolling and then idling
        // make its view holder exist.
        periods.scrollToPosition(ReminderPeriod.Other.ordinal)
        idle()
        periods.findViewHolderForAdapterPosition(ReminderPeriod.Other.ordinal)!!.itemView.performClick()
        idle()
        editor.findViewById<EditText>(R.id.remind_every).setText("2")
        editor.findViewById<View>(R.id.end_after_repeat_select).performClick()
        editor.findViewById<EditText>(R.id.repeats_count).setText("5")
        save(editor)

        val reminder = reminders().single()
        assertEquals(ReminderPeriod.Other, reminder.reminderPeriod)
        val repeat = HelperFactory.helper.getPeriodRepeatForReminder(reminder.id)!!
        // The stored repeat keeps its own period, daily here, together with the interval and the
        // count end typed in the editor.
        assertEquals(listOf(ReminderPeriod.EveryDay, 2, RepeatEnd.AfterEventCount, 5),
                listOf(repeat.reminderPeriod, repeat.remindEvery, repeat.repeatEnd, repeat.endAfterCount))
        // The list row's remaining text ends with the count limit.
        assertTrue(reminderRow("Run").findViewById<TextView>(R.id.reminder_left).text.endsWith(": 5"))
    }

    // J7: a task saved in the editor (TaskSaver) turns into a reminder from its sheet, and the task is gone
    @Test
    fun taskMadeInTheEditorTurnsIntoAReminder() {
        // The task button opens the same editor class; saved without a date, the task is stored as
        // an event with status WithoutDate.
        main.get().findViewById<View>(R.id.fab_create_task).performClick()
        val taskEditor = openEditor(shadowOf(main.get()).nextStartedActivity)
        taskEditor.findViewById<EditText>(R.id.edit_title).setText("Buy milk")
        save(taskEditor)
        assertEquals(listOf("Buy milk"), events(EventStatus.WithoutDate).map { it.text })

        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_tasks
        idle()
        eventRows().single().performClick()
        idle()
        // The event's sheet starts the editor with the task's title filled in; saving it removes
        // the task event and stores a reminder with that text.
        tapInSheet(R.id.bottom_sheet_event_create_reminder)
        val editor = openEditor(shadowOf(main.get()).nextStartedActivity)
        assertEquals("Buy milk", editor.findViewById<EditText>(R.id.edit_title).text.toString())
        save(editor)
        assertTrue(events(EventStatus.WithoutDate).isEmpty())
        assertEquals(listOf("Buy milk"), reminders().map { it.text })
    }

    // J6 + J7: the sheet's edit and copy open the editor on the reminder; show events opens its events
    @Test
    fun reminderIsEditedCopiedAndItsEventsShownFromItsSheet() {
        makeReminder("Water", 9 to 0, 21 to 0)
        val id = reminder("Water")!!.id

        reminderRow("Water").performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_reminder_edit)
        val edit = shadowOf(main.get()).nextStartedActivity
        // The edit intent carries the reminder's id under entity_id; the -1 default makes a
        // missing extra fail.
        assertEquals(id, edit.getLongExtra("entity_id", -1))
        val editor = openEditor(edit)
        editor.findViewById<EditText>(R.id.edit_title).setText("Water more")
        save(editor)
        assertEquals(listOf("Water more"), reminders().map { it.text })

        reminderRow("Water more").performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_reminder_copy)
        val copier = openEditor(shadowOf(main.get()).nextStartedActivity)
        copier.findViewById<EditText>(R.id.edit_title).setText("Tea")
        save(copier)
        // Event times are grouped by their reminder's title: the copy got two times of its own,
        // and the original kept its two.
        val times = HelperFactory.helper.getAll(EventTime::class).groupBy { it.reminder!!.text }
        assertEquals(setOf("Water more", "Tea"), times.keys)
        assertEquals(listOf(2, 2), times.values.map { it.size })

        reminderRow("Tea").performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_reminder_show_events)
        // Showing events replaces the main container with the events list.
        assertTrue(main.get().supportFragmentManager.findFragmentById(R.id.container) is EntityListFragment)
    }

    // J6: the sheet finishes one reminder and deletes another, and the event alarm follows
    @Test
    fun reminderSheetFinishesAndDeletes() {
        // Water at 9:00 and Walk at 10:00, both starting tomorrow.
        makeReminder("Water", 9 to 0)
        makeReminder("Walk", 10 to 0)

        reminderRow("Water").performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_reminder_finish)
        confirm()
        assertEquals(ReminderStatus.Completed, reminder("Water")!!.status)
        // The completed reminder is listed after the active one and shows the completed status
        // title.
        assertEquals(listOf("Walk", "Water"), reminderTitles())
        assertEquals(ReminderStatus.Completed.getTitle(context),
                reminderRow("Water").findViewById<TextView>(R.id.reminder_status).text.toString())
        // With Water finished, the next event alarm moves to Walk's 10:00 tomorrow.
        assertEquals(tomorrowAt(10).timeInMillis, eventAlarm()!!.triggerAtTime)

        reminderRow("Walk").performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_reminder_delete)
        confirm()
        assertNull(reminder("Walk"))
        assertEquals(listOf("Water"), reminderTitles())
        // No active reminder is left, so no event alarm either
        assertNull(eventAlarm())
    }

    // J8: in the reminder's events, the checkbox completes one, the sheet defers one and deletes one
    @Test
    fun eventsOfAReminderCompleteDeferAndDelete() {
        makeReminder("Walk", 9 to 0)
        showEvents("Walk")

        eventRows()[0].findViewById<CheckBox>(R.id.event_checkbox).performClick()
        idle()
        assertEquals(1, events(EventStatus.Completed).size)

        // A completed event's checkbox is disabled, so the first enabled row is an event that is
        // still open.
        eventRows().first { it.findViewById<CheckBox>(R.id.event_checkbox).isEnabled }.performClick()
        idle()
        // The event is read from the sheet's arguments first, to know the schedule it is deferred
        // from.
        val event = sheet(main.get()).arguments!!.get("entity") as Event
        tapInSheet(R.id.bottom_sheet_event_defer)
        // One day after the event's schedule; pickDate changes only the date, so the deferred
        // schedule must equal this exact instant.
        val deferTo = Calendar.getInstance().apply { time = event.schedule!!; add(Calendar.DAY_OF_MONTH, 1) }
        pickDate(deferTo)
        assertEquals(deferTo.time, events(EventStatus.Deferred).single().schedule)

        eventRows().first { it.findViewById<CheckBox>(R.id.event_checkbox).isEnabled }.performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_event_delete)
        confirm()
        assertEquals(1, events(EventStatus.Deleted).size)
    }

    // J8: an open event's sheet opens the reminder's editor; a completed event's sheet changes its completion time
    @Test
    fun eventSheetOpensTheEditorAndChangesTheCompletionTime() {
        makeReminder("Walk", 9 to 0)
        showEvents("Walk")
        eventRows()[0].findViewById<CheckBox>(R.id.event_checkbox).performClick()
        idle()

        eventRows()[0].performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_event_edit)
        val edit = shadowOf(main.get()).nextStartedActivity
        assertEquals(EditReminderActivity::class.java.name, edit.component!!.className)
        // The editor opened from an event's sheet is for that event's reminder, identified by
        // entity_id.
        assertEquals(reminder("Walk")!!.id, edit.getLongExtra("entity_id", -1))

        // Showing events replaced the reminders list, so the tab is selected again before the
        // reminder row can be found.
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_reminders
        idle()
        showEvents("Walk")
        // The disabled checkbox marks the completed event; on it, the defer action changes the
        // completion time instead of the schedule.
        eventRows().first { !it.findViewById<CheckBox>(R.id.event_checkbox).isEnabled }.performClick()
        idle()
        tapInSheet(R.id.bottom_sheet_event_defer)
        // A day before the recorded completion time.
        val changeTo = Calendar.getInstance().apply { time = events(EventStatus.Completed).single().completed!!; add(Calendar.DAY_OF_MONTH, -1) }
        pickDate(changeTo)
        assertEquals(changeTo.time, events(EventStatus.Completed).single().completed)
    }

    /** Sets the date of the open SwitchDateTimeDialogFragment and confirms it. */
    private fun pickDate(date: Calendar) {
        // The date dialog is the fragment tagged dialog_time on the main screen; its DatePicker is
        // found by searching the dialog's views.
        val picker = main.get().supportFragmentManager.findFragmentByTag("dialog_time") as DialogFragment
        findDatePicker(picker.dialog!!.window!!.decorView)!!
                .updateDate(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        (picker.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Depth-first, returning the first DatePicker found, or null when the tree has none.
     */
    private fun findDatePicker(view: View): DatePicker? = when (view) {
        is DatePicker -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findDatePicker(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    // J21: the event alarm carries every reminder due at the nearest instant; the summary alarm the sooner summary
    @Test
    fun alarmsAreSetForTheNextDueRemindersAndTheSummary() {
        makeReminder("Water", 9 to 0)
        // Water and Walk share 9:00 tomorrow and Read is at 10:00, so the one event alarm at 9:00
        // must carry both earlier ids and not Read's.
        makeReminder("Walk", 9 to 0)
        makeReminder("Read", 10 to 0)

        val alarm = eventAlarm()!!
        assertEquals(tomorrowAt(9).timeInMillis, alarm.triggerAtTime)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(NotifyReceiver::class.java.name, intent.component!!.className)
        assertEquals(setOf(reminder("Water")!!.id, reminder("Walk")!!.id),
                intent.getStringExtra("com.meldaro.diaries.reminders_ids_array")!!.split(",").map { it.toLong() }.toSet())
        // The near_date extra repeats the trigger instant.
        assertEquals(tomorrowAt(9).timeInMillis, intent.getLongExtra("near_date", 0))

        // Summaries at the default 8:00 and 20:00: the sooner one is armed
        fun next(hour: Int) = DateFormatter.truncateToMinute(Calendar.getInstance()).apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
            // A summary hour that has already passed today moves to tomorrow; at 14:00, next(8) is
            // tomorrow's 8:00 and next(20) is today's 20:00, so the evening summary is armed and
            // is_morning must be false.
            if (before(Calendar.getInstance())) add(Calendar.DAY_OF_MONTH, 1)
        }
        val morning = next(8).before(next(20))
        val summary = alarms("com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY").single()
        assertEquals((if (morning) next(8) else next(20)).timeInMillis, summary.triggerAtTime)
        // The default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the check.
        assertEquals(morning, shadowOf(summary.operation).savedIntent.getBooleanExtra("com.meldaro.diaries.is_morning", !morning))
    }

    /** A custom reminder at the start's time, its repeat rule and event time stored as the editor stores them. */
    private fun customReminder(start: Calendar, repeat: ReminderRepeat): Reminder {
        // The reminder is stored first so its id exists before the event time and the repeat rule
        // refer to it; it is then read back from the database.
        val reminder = Reminder(text = "Run", startDate = start.time, reminderPeriod = ReminderPeriod.Other)
        HelperFactory.helper.create(reminder, Reminder::class)
        HelperFactory.helper.create(EventTime(reminder, start.time), EventTime::class)
        repeat.reminder = reminder
        HelperFactory.helper.create(repeat, ReminderRepeat::class)
        return HelperFactory.helper.get(Reminder::class, reminder.id) as Reminder
    }

    /**
     * Works on a clone, so the date passed in is left unchanged.
     */
    private fun daysAfter(date: Calendar, days: Int) = (date.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, days) }

    // J7: monthly on the weekday of the start's week; a month whose weekday of that week falls in the next month has none
    @Test
    fun monthlyByWeekSkipsOnlyTheMonthsWithoutThatWeekday() {
        // Milliseconds are cleared so the computed schedules line up with the start at 9:00.
        val start = Calendar.getInstance().apply { set(2025, Calendar.JANUARY, 31, 9, 0, 0); set(Calendar.MILLISECOND, 0) }
        // The fifth week with the WeekOfMonth type; within the window the expected list keeps five
        // months and skips the three that have no such day.
        val reminder = customReminder(start, ReminderRepeat(reminderPeriod = ReminderPeriod.EveryMonth,
                weekInMonthType = ReminderPeriodMonthType.WeekOfMonth, numberOfWeek = 5))
        val end = Calendar.getInstance().apply { set(2025, Calendar.AUGUST, 31) }
        assertEquals(listOf("2025-01-31", "2025-02-28", "2025-03-28", "2025-05-30", "2025-08-29"),
                reminder.events(start.time, end.time, upcoming = true).map { DateFormatter.formatDate(it.schedule!!) })
    }

    // J7: the month type names the weekday's place in the month: 9 March 2025 is the second Sunday
    @Test
    fun monthlyByWeekdayNamesItsPlaceInTheMonth() {
        main.get().findViewById<View>(R.id.fab_create_reminder).performClick()
        val editor = openEditor(shadowOf(main.get()).nextStartedActivity)
        editor.findViewById<View>(R.id.reminder_start_date).performClick()
        idle()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(2025, Calendar.MARCH, 9)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val types = editor.findViewById<Spinner>(R.id.week_in_month_selector)
        assertEquals(context.getString(R.string.custom_period_monthly_second_sunday),
                types.adapter.getView(1, null, types).findViewById<TextView>(android.R.id.text1).text.toString())
    }

    // J8: once the counted and deferred events pass the count, no more events come, from its start or a later day
    @Test
    fun countLimitedReminderPastItsCountHasNoMoreEvents() {
        val start = tomorrowAt(9)
        // Limit 3 with 2 already counted; the two deferred events bring the total to 4, past the
        // limit, so no event is produced over the next five days.
        val reminder = customReminder(start, ReminderRepeat(repeatEnd = RepeatEnd.AfterEventCount, endAfterCount = 3, eventsCounter = 2))
        repeat(2) { HelperFactory.helper.create(Event(reminder = reminder, status = EventStatus.Deferred, schedule = start.time, originalTime = start.time), Event::class) }
        assertTrue(reminder.events(start.time, daysAfter(start, 5).time, upcoming = true).isEmpty())

        // Counted past the limit (missed events count without finishing), two completed after the asked day
        val past = daysAfter(start, -10)
        // Started ten days back with 5 counted against a limit of 3; even with history included,
        // the window from five days back up to the start yields nothing.
        val counted = customReminder(past, ReminderRepeat(repeatEnd = RepeatEnd.AfterEventCount, endAfterCount = 3, eventsCounter = 5))
        listOf(-3, -2).map { daysAfter(start, it).time }.forEach {
            HelperFactory.helper.create(Event(reminder = counted, status = EventStatus.Completed, schedule = it, completed = it, originalTime = it), Event::class)
        }
        assertTrue(counted.events(daysAfter(start, -5).time, start.time, upcoming = true, history = true).isEmpty())
    }

    // J8: unticking a completed event of a count-limited custom reminder, its time passed, keeps the count
    @Test
    fun untickingAPastCompletedEventKeepsItsCount() {
        // Two hours ago, so the event's time has already passed when it is unticked.
        val start = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -2) }
        val reminder = customReminder(start, ReminderRepeat(repeatEnd = RepeatEnd.AfterEventCount, endAfterCount = 3))
        val event = EventHelper.createScheduledEvent(reminder, start.time)
        event.setEventCompleted(true)
        // Unticking a past event leaves it Missed rather than open, and the count of 1 from
        // completing it stays.
        event.setEventCompleted(false)
        assertEquals(EventStatus.Missed, event.status)
        assertEquals(1, HelperFactory.helper.getPeriodRepeatForReminder(reminder.id)!!.eventsCounter)
    }
}
