package com.meldaro.diaries.ui.lists

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.time.Duration
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class TasksListFragmentTest {

    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        val profile = Profile("Me")
        HelperFactory.helper.createOrUpdate(profile, Profile::class)
        AppPreferences.setTutorialShown(context)
        AppPreferences.setCurrentProfile(context, profile.id)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_tasks
        idle()
    }

    private fun idle() {
        repeat(3) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(): List<String> {
        val list = main.get().findViewById<RecyclerView>(R.id.entity_recycler)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.event_text).text.toString() }
    }

    private fun addTask(text: String) {
        main.get().findViewById<View>(R.id.fab_create_task).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        val editor = Robolectric.buildActivity(EditReminderActivity::class.java, intent).setup().get()
        editor.findViewById<EditText>(R.id.edit_title).setText(text)
        editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_save))
        println("finishing ${editor.isFinishing}")
        main.pause().resume()
        idle()
    }

    private fun touch(list: RecyclerView, action: Int, y: Float, x: Float) {
        val now = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    // Drags the row at [from] by its handle onto the row at [to]; not onto the top row, where the
    // list would keep scrolling
    private fun drag(from: Int, to: Int) {
        val list = main.get().findViewById<RecyclerView>(R.id.entity_recycler)
        val row = list.getChildAt(from)
        val handle = row.findViewById<View>(R.id.event_drag)
        val x = (row.left + handle.left + handle.width / 2).toFloat()
        val startY = (row.top + row.height / 2).toFloat()
        // The dragged row has to pass the target row's edge a little before they swap
        val endY = (list.getChildAt(to).top + row.height / 2 + if (to > from) 4 else -4).toFloat()
        touch(list, MotionEvent.ACTION_DOWN, startY, x)
        for (step in 1..10) touch(list, MotionEvent.ACTION_MOVE, startY + (endY - startY) * step / 10, x)
        touch(list, MotionEvent.ACTION_UP, endY, x)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun dump(label: String) {
        println("$label ROWS ${rows()}")
        val events = HelperFactory.helper.getEventsWithoutDate(-1)
        println("$label DB ${events.map { "${it.text} ${it.position} ${it.status} ${it.reminder}" }} completed=${HelperFactory.helper.numberOfCompletedTasks}")
    }

    @Test
    fun tasksFromFabAreListedAndReordered() {
        addTask("A")
        addTask("B")
        addTask("C")
        dump("made")
        drag(0, 2)
        dump("drag1")
        drag(2, 1)
        dump("drag2")
        val list = main.get().findViewById<RecyclerView>(R.id.entity_recycler)
        list.getChildAt(0).findViewById<View>(R.id.event_checkbox).performClick()
        idle()
        dump("checked")
        println("RATE ${main.get().supportFragmentManager.findFragmentByTag(com.meldaro.diaries.fragments.dialogs.rate.RateDialogFragment::class.java.name)}")
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_tasks
        idle()
        dump("reload")
    }
}
