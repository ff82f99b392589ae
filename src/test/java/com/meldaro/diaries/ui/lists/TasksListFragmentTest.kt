/*
 * Robolectric tests of MainActivity's tasks tab: tasks are created through the fab and
 * EditReminderActivity, dragged by their handles with synthetic touch events, and checked off, and
 * the tenth completion brings up the rate dialog. The visible rows are compared with what
 * getEventsWithoutDate returns, together with each task's stored position. setUp stores a profile
 * and opens the tab, and openTasksTab can be called again to build a new MainActivity that reads
 * the list back from the database.
 */
package com.meldaro.diaries.ui.lists

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.fragments.dialogs.rate.RateDialogFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TasksListFragmentTest {

    private lateinit var profile: Profile
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        profile = Profile("Me")
        HelperFactory.helper.createOrUpdate(profile, Profile::class)
        AppPreferences.setTutorialShown(context)
        AppPreferences.setCurrentProfile(context, profile.id)
        openTasksTab()
    }

    private fun openTasksTab() {
        // Replaces the controller; the earlier activity is left as it is.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_tasks
        idle()
    }

    // Posted loads and the list differ's background work
    private fun idle() {
        repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A getter, so it finds the list of whichever activity openTasksTab built last.
     */
    private val list get() = main.get().findViewById<RecyclerView>(R.id.entity_recycler)

    // Row views by adapter position: after a reorder the child order can differ
    private fun row(position: Int) = list.layoutManager!!.findViewByPosition(position)!!

    /**
     * Reads rows in adapter order; row() throws for any row not laid out, so every row must fit on
     * screen.
     */
    private fun rows() = (0 until list.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.event_text).text.toString() }

    /**
     * Entries read as "text:position", for example "Call mum:1", in the order the helper returns
     * them.
     */
    private fun stored() = HelperFactory.helper.getEventsWithoutDate(profile.id).map { "${it.text}:${it.position}" }

    private fun addTask(text: String) {
        main.get().findViewById<View>(R.id.fab_create_task).performClick()
        // A task is created in the reminder editor with only a title.
        val editor = Robolectric.buildActivity(EditReminderActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        editor.findViewById<EditText>(R.id.edit_title).setText(text)
        editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_save))
        assertTrue(editor.isFinishing)
        // Pausing and resuming makes the tab reload from the database.
        main.pause().resume()
        idle()
    }

    /**
     * Each event is stamped with the current uptime, and idling 20 ms advances the clock so the
     * touch handling sees time pass between events.
     */
    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    // Drags the row at [from] by its handle just past the row at [to] and lets go; not onto the
    // top row, where the list would keep scrolling
    private fun drag(from: Int, to: Int) {
        val dragged = row(from)
        val handle = dragged.findViewById<View>(R.id.event_drag)
        // Horizontal centre of the handle in list coordinates, taking the handle's left as
        // measured within its row.
        val x = (dragged.left + handle.left + handle.width / 2).toFloat()
        val startY = (dragged.top + dragged.height / 2).toFloat()
        // The dragged row's centre ends 4 px past the target's centre: with 100 px rows and a
        // target top of 200, a downward drag ends at 200 + 50 + 4 = 254.
        val endY = (row(to).top + dragged.height / 2 + if (to > from) 4 else -4).toFloat()
        touch(MotionEvent.ACTION_DOWN, x, startY)
        // Ten equal steps; step 5 is halfway between start and end.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, x, startY + (endY - startY) * step / 10)
        touch(MotionEvent.ACTION_UP, x, endY)
        // One second lets the drop animation and the position save finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun checkOff(position: Int) {
        // Scrolling first lays the row out, which row() needs.
        list.scrollToPosition(position)
        idle()
        row(position).findViewById<CheckBox>(R.id.event_checkbox).performClick()
        idle()
    }

    @Test
    fun tasksFromTheFabAreListedReorderedAndCheckedOff() {
        addTask("Buy milk")
        addTask("Call mum")
        addTask("Pay rent")
        // A new task goes on top
        assertEquals(listOf("Pay rent", "Call mum", "Buy milk"), rows())

        // Two drags in a row: each saves the positions it shifted
        drag(0, 2)
        // Dragging the top task to the bottom shifts the other two up.
        assertEquals(listOf("Call mum", "Buy milk", "Pay rent"), rows())
        drag(2, 1)
        assertEquals(listOf("Call mum", "Pay rent", "Buy milk"), rows())
        // Open tasks are numbered from 1 in list order.
        assertEquals(listOf("Call mum:1", "Pay rent:2", "Buy milk:3"), stored())
        openTasksTab()
        assertEquals(listOf("Call mum", "Pay rent", "Buy milk"), rows())

        // Checked off, a task leaves the ordered tasks for the completed ones below them, and the
        // others close the gap
        checkOff(0)
        assertEquals(listOf("Pay rent", "Buy milk", "Call mum"), rows())
        // The completed task is stored at position 0 and is still listed after the open tasks,
        // whose positions close up to 1 and 2.
        assertEquals(listOf("Pay rent:1", "Buy milk:2", "Call mum:0"), stored())
        val done = row(2).findViewById<CheckBox>(R.id.event_checkbox)
        assertTrue(done.isChecked)
        assertFalse(done.isEnabled)
        assertEquals(View.GONE, row(2).findViewById<View>(R.id.event_drag).visibility)
        // Index 2 of the helper's list is the checked-off task.
        assertEquals(EventStatus.Completed, HelperFactory.helper.getEventsWithoutDate(profile.id)[2].status)

        // An open task cannot be dragged among the completed ones
        drag(1, 2)
        assertEquals(listOf("Pay rent", "Buy milk", "Call mum"), rows())
        assertEquals(listOf("Pay rent:1", "Buy milk:2", "Call mum:0"), stored())
    }

    /**
     * Tasks completed at the epoch are written straight to the database, so they count as
     * completions without going through the checkbox.
     */
    private fun storeCompletedTasks(count: Int) = repeat(count) {
        HelperFactory.helper.createOrUpdate(Event(profile = profile, status = EventStatus.Completed, completed = Date(0), text = "Old $it"), Event::class)
    }

    /**
     * The dialog is looked up by its class name as tag; the result is null when it is not shown.
     */
    private fun rateDialog() = main.get().supportFragmentManager.findFragmentByTag(RateDialogFragment::class.java.name) as RateDialogFragment?

    @Test
    fun everyTenthCompletedTaskAsksForARatingUnlessTheAppWasShared() {
        // Eight stored plus two added: checking off "Ninth" makes nine completions and no dialog,
        // and "Tenth" then makes ten, which brings it up.
        storeCompletedTasks(8)
        addTask("Ninth")
        addTask("Tenth")
        checkOff(1)
        assertNull(rateDialog())

        checkOff(0)
        val dialog = rateDialog()
        assertNotNull(dialog)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_rate_app_message),
                shadowOf(dialog!!.dialog as android.app.AlertDialog).message)
        dialog.dismiss()
        idle()

        AppPreferences.setShared(RuntimeEnvironment.getApplication())
        // Nine more make 19 completions, and "Twentieth" makes 20, yet no dialog follows once the
        // app is marked shared.
        storeCompletedTasks(9)
        addTask("Twentieth")
        checkOff(0)
        assertEquals(20L, HelperFactory.helper.numberOfCompletedTasks)
        assertNull(rateDialog())
    }
}
