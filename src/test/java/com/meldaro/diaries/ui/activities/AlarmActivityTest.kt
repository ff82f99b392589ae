/*
 * Robolectric tests for the alarm screen. Reminders are saved through ReminderSaver, and the
 * scheduled alarm whose intent carries the SCHEDULE_EVENT action is fired. AlarmActivity is then
 * built from the activity start that firing records. The tests check the sound player and
 * vibrator, drag the control's icon onto the complete, defer or dismiss target, and read each
 * event's status back from the database helper. Choreographer frames are paused and advance only
 * with the looper clock, so every check first moves time forward with idleFor.
 */
package com.meldaro.diaries.ui.activities

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.entities.reminder.ReminderSaver
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AlarmActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Shadow vibrator, checked while the alarm rings and again after a drag stops it.
     */
    private val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    /**
     * The next whole minute: now plus one minute, with seconds and milliseconds zeroed. For
     * example, 10:41:37.250 becomes 10:42:00.000. Reminders default to this time, and the defer
     * check adds to it.
     */
    private val due = Calendar.getInstance().apply { add(Calendar.MINUTE, 1); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.time

    /** Frames run only as the test's clock moves, so the endless animations can't keep the looper busy. */
    init {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // AsyncTasks run inline, so the loads the alarm screen starts finish within the looper
        // idles.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /** Saves a reminder due at the next minute, as the reminder editor saves it. */
    private fun saveReminder(profileName: String, text: String, showAlarm: Boolean = true, at: Date = due): Reminder {
        // Every call creates a fresh Profile row and a fresh Category row, so two saved reminders
        // never share either one.
        val profile = Profile(profileName).also { HelperFactory.helper.create(it, Profile::class) }
        val category = Category("Pills").also { HelperFactory.helper.create(it, Category::class) }
        return Reminder(category = category, profile = profile, text = text).also {
            // With showAlarm false, the reminder is saved but is expected not to ring this screen.
            // The first test uses that for an event that should appear only in the upcoming list.
            ReminderSaver.save(app, it, showAlarm, at, true, null, false, listOf(EventTime(time = at)))
        }
    }

    /** Fires the armed reminder alarm and opens the alarm screen it starts. */
    private fun fireAndOpenAlarm(): AlarmActivity {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Only the alarm whose PendingIntent has the SCHEDULE_EVENT action is sent, and first
        // throws if none is armed. The idle then lets the app start AlarmActivity, which the
        // application shadow records.
        alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.action == "com.meldaro.diaries.habitstracker.SCHEDULE_EVENT" }.operation!!.send()
        looper.idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AlarmActivity::class.java.name, started.component!!.className)
        // The 100 ms idle runs the opening frames before any view is read.
        return Robolectric.buildActivity(AlarmActivity::class.java, started).setup().get().also { looper.idleFor(Duration.ofMillis(100)) }
    }

    /** Drags the alarm icon onto a target as a finger does, and lets the result reveal run. */
    private fun drag(activity: AlarmActivity, targetId: Int) {
        val control = activity.findViewById<View>(R.id.alarm_control_view)
        val icon = control.findViewById<View>(R.id.alarm_action_icon)
        val target = control.findViewById<View>(targetId)
        // DOWN lands on the icon's centre in the control's coordinates. MOVE and UP both land on
        // the target's centre at 10 ms, so the drag is a single jump.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon.x + icon.width / 2f, icon.y + icon.height / 2f, 0))
        for (action in listOf(MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            control.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, target.x + target.width / 2f, target.y + target.height / 2f, 0))
        settle()
    }

    /** Runs three seconds of frames: with frames paused, each step of the clock draws one. */
    private fun settle() = repeat(30) { looper.idleFor(Duration.ofMillis(100)) }

    /**
     * Reads AlarmActivity's private mediaPlayer field by reflection. The tests expect it to be
     * null once a drag has stopped the sound.
     */
    private fun player(activity: AlarmActivity) =
            AlarmActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(activity) as MediaPlayer?

    private fun eventOf(reminder: Reminder) = HelperFactory.helper.getAll(Event::class).single { it.reminder?.id == reminder.id }

    /**
     * Collects the text of every TextView under a view, depth first in child order. Views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The list is measured and laid out at 320 by 2000 px before reading, so its adapter binds
     * rows as attached children. Only those attached rows are read.
     */
    private fun rows(activity: AlarmActivity, listId: Int): List<String> = activity.findViewById<RecyclerView>(listId).let {
        it.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 320, 2000)
        texts(it)
    }

    @Test
    fun dueReminderRingsItsSoundAndDraggingToCompleteCompletesItAndShowsWhatComesNext() {
        val sound = Uri.parse("content://media/internal/audio/media/7")
        AppPreferences.saveString(app, app.getString(R.string.prefs_key_sound), sound.toString())
        // A one-hour duration keeps the looping sound from completing while the test runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        val reminder = saveReminder("Anna", "Vitamin")
        // Ben's reminder, two hours later and with showAlarm false, does not ring now. It is
        // expected to appear among the upcoming rows after completing.
        saveReminder("Ben", "Evening walk", false, Date(due.time + 2 * 60 * 60 * 1000))

        val activity = fireAndOpenAlarm()
        assertEquals("Vitamin", activity.findViewById<TextView>(R.id.alarm_medicine).text.toString())
        assertTrue(texts(activity.findViewById(R.id.alarm_profiles)).contains("Anna"))
        val playing = shadowOf(player(activity)!!)
        // One comparison checks that the saved URI plays on the alarm stream and loops, and that
        // the vibrator is on.
        assertEquals(listOf(ShadowMediaPlayer.State.STARTED, sound, AudioManager.STREAM_ALARM, true, true),
                listOf(playing.state, playing.sourceUri, playing.theAudioStreamType, player(activity)!!.isLooping, vibrator.isVibrating))

        drag(activity, R.id.alarm_action_complete)
        assertEquals(EventStatus.Completed, eventOf(reminder).status)
        assertNull(player(activity))
        assertFalse(vibrator.isVibrating)
        assertTrue(texts(activity.findViewById(R.id.container)).contains(app.getString(R.string.alarm_result_completed)))
        assertTrue(rows(activity, R.id.alarm_result_upcoming).contains("Evening walk"))
        // After complete the screen stays open to show the result, whereas defer and dismiss both
        // finish it.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun severalEventsAreListedThenTakeAllCompletesEach() {
        val first = saveReminder("Anna", "Vitamin")
        val second = saveReminder("Ben", "Iron")
        val activity = fireAndOpenAlarm()
        // With two events due, the title reads the multiple-events label followed by ": 2".
        assertEquals(app.getString(R.string.general_multiple_events) + ": 2", activity.findViewById<TextView>(R.id.alarm_medicine).text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.alarm_profiles).adapter!!.itemCount)

        drag(activity, R.id.alarm_action_complete)
        // With several events due, dragging to complete does not complete them. The first event
        // stays Missed, and the event list is shown so they can be taken.
        assertEquals(EventStatus.Missed, eventOf(first).status)
        assertTrue(rows(activity, R.id.alarm_recycler_view).containsAll(listOf("Vitamin", "Iron")))
        activity.findViewById<View>(R.id.alarm_button_take_all).performClick()
        settle()
        assertEquals(listOf(EventStatus.Completed, EventStatus.Completed), listOf(eventOf(first).status, eventOf(second).status))
    }

    @Test
    fun cancelAllLeavesSeveralEventsAsTheyAre() {
        val first = saveReminder("Anna", "Vitamin")
        val second = saveReminder("Ben", "Iron")
        val activity = fireAndOpenAlarm()
        drag(activity, R.id.alarm_action_complete)

        activity.findViewById<View>(R.id.alarm_button_cancel_all).performClick()
        settle()
        // Cancel all changes neither event, so both stay Missed.
        assertEquals(listOf(EventStatus.Missed, EventStatus.Missed), listOf(eventOf(first).status, eventOf(second).status))
    }

    @Test
    fun draggingToDeferMovesTheEventSoItRingsAgainAndDraggingToDismissLeavesIt() {
        val reminder = saveReminder("Anna", "Vitamin")
        val deferring = fireAndOpenAlarm()
        drag(deferring, R.id.alarm_action_defer)
        assertEquals(EventStatus.Deferred, eventOf(reminder).status)
        // Defer moves the schedule 15 minutes past the due time, for example from 10:42:00 to
        // 10:57:00.
        assertEquals(due.time + 15 * 60 * 1000, eventOf(reminder).schedule!!.time)
        assertTrue(deferring.isFinishing)

        // The second firing sends the first SCHEDULE_EVENT alarm still registered. Dismissing
        // leaves the event Missed, shows the dismissed result and finishes the screen.
        val dismissing = fireAndOpenAlarm()
        drag(dismissing, R.id.alarm_action_dismiss)
        assertEquals(EventStatus.Missed, eventOf(reminder).status)
        assertTrue(texts(dismissing.findViewById(R.id.container)).contains(app.getString(R.string.alarm_result_dismissed)))
        assertTrue(dismissing.isFinishing)
    }

    @Test
    fun anIntentWithoutEventIdsClosesTheScreen() {
        // The intent carries only the no_animation extra and no event ids, so the activity
        // finishes during setup.
        val activity = Robolectric.buildActivity(AlarmActivity::class.java,
                Intent(app, AlarmActivity::class.java).putExtra("no_animation", true)).setup().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theControlsTakeTheSmallerSideOfAnAtMostAndAnExactSpec() {
        saveReminder("Anna", "Vitamin")
        val control = fireAndOpenAlarm().findViewById<View>(R.id.alarm_control_view)
        // AT_MOST 800 for width and EXACTLY 400 for height give a 400 by 400 square. The control
        // takes the smaller of the two sides.
        control.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        assertEquals(listOf(400, 400), listOf(control.measuredWidth, control.measuredHeight))
    }

    @Test
    fun withoutASavedSoundTheDefaultAlarmRingsAndTheScreenClosesAfterThreeMinutes() {
        val sound = Uri.parse("content://media/internal/audio/media/3")
        // No sound key is saved in this test, so the system alarm alert setting supplies the URI
        // that rings.
        Settings.System.putString(app.contentResolver, Settings.System.ALARM_ALERT, sound.toString())
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        saveReminder("Anna", "Vitamin")
        val activity = fireAndOpenAlarm()
        assertEquals(sound, shadowOf(player(activity)!!).sourceUri)

        // Counting the 100 ms already idled at opening, the screen is still open at 179.1 s and
        // finishes at 180.1 s. That pins the timeout to the three-minute mark.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(179))
        looper.idle()
        assertFalse(activity.isFinishing)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        looper.idle()
        assertTrue(activity.isFinishing)
    }
}
