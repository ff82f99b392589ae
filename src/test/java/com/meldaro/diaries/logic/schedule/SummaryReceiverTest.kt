/*
 * Checks the morning and evening summary notifications. The tests store both summary times as
 * 24-hour strings and save reminders, which ReminderSaver arms. They then fire the summary alarm
 * by sending its PendingIntent and idling the main looper. The summary, read under summaryId, is
 * checked for its title, its inbox lines and its View action. Whichever time is set one minute
 * from now decides which summary fires; the other is set two minutes out.
 */
package com.meldaro.diaries.logic.schedule

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.entities.reminder.ReminderSaver
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SummaryReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Id under which the posted summary notification is read.
     */
    private val summaryId = 2147483645

    /**
     * Rounds to whole minutes, so the times match the hour-and-minute strings the preferences hold
     * and the formatted event times.
     */
    private fun minutesFromNow(minutes: Int): Date = Calendar.getInstance().apply {
        add(Calendar.MINUTE, minutes)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    /** The summary times as the settings screen saves them. */
    private fun setSummaryTimes(morning: Date, evening: Date) {
        // formatTime24 keeps only the hour and minute, which is why minutesFromNow zeroes the
        // seconds.
        AppPreferences.saveString(app, app.getString(R.string.prefs_key_morning_summary_time), DateFormatter.formatTime24(morning))
        AppPreferences.saveString(app, app.getString(R.string.prefs_key_evening_summary_time), DateFormatter.formatTime24(evening))
    }

    private fun saveReminder(text: String, due: Date) {
        val profile = Profile("Anna")
        HelperFactory.helper.create(profile, Profile::class)
        // A reminder with no category; false keeps the alarm screen from opening.
        ReminderSaver.save(app, Reminder(profile = profile, text = text), false, due, true, null, false, listOf(EventTime(time = due)))
    }

    /**
     * first throws NoSuchElementException when no alarm with that action is armed.
     */
    private fun alarmFor(action: String): ShadowAlarmManager.ScheduledAlarm =
            alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.action == action }

    private fun fire(action: String) {
        alarmFor(action).operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun morningSummaryListsTodaysEventsAndSetsTheEveningOne() {
        // Morning is due in 1 minute and evening in 2, so the morning summary fires first.
        setSummaryTimes(minutesFromNow(1), minutesFromNow(2))
        val due = minutesFromNow(1)
        saveReminder("Vitamin", due)
        // The PendingIntent before firing, kept to prove that firing arms a new one.
        val fired = alarmFor("com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY").operation

        fire("com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY")

        val summary = notifications.getNotification(summaryId)
        assertEquals(app.getString(R.string.summary_morning), summary.extras.getString(NotificationCompat.EXTRA_TITLE))
        // Each line is the event's formatted time, a space, then its text, as in "<time> Vitamin".
        assertEquals(listOf("${DateFormatter.formatTime(app, due)} Vitamin"),
                summary.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)!!.map { it.toString() })
        val view = shadowOf(summary.actions[0].actionIntent).savedIntent
        assertEquals(app.getString(R.string.summary_action_view), summary.actions[0].title)
        assertEquals(MainActivity::class.java.name, view.component!!.className)
        // The View action opens MainActivity with the show_today flag.
        assertTrue(view.getBooleanExtra("com.meldaro.diaries.show_today", false))
        // The next summary is armed again (the test's clock has not passed the morning time).
        assertEquals(1, alarms.scheduledAlarms.count { shadowOf(it.operation).savedIntent.action == "com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY" })
        // assertNotSame compares identity, so a different PendingIntent object shows the alarm was
        // set again rather than left as it was.
        assertNotSame(fired, alarmFor("com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY").operation)
    }

    @Test
    fun eveningSummaryListsTodaysMissedEvents() {
        // Evening is due first here, so the summary that fires is the evening one.
        setSummaryTimes(minutesFromNow(2), minutesFromNow(1))
        val due = minutesFromNow(1)
        saveReminder("Vitamin", due)
        // The event alarm fires first, so the event exists and is Missed when the evening summary
        // gathers missed events.
        fire("com.meldaro.diaries.habitstracker.SCHEDULE_EVENT")

        fire("com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY")

        val summary = notifications.getNotification(summaryId)
        assertEquals(app.getString(R.string.summary_evening), summary.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals(listOf("${DateFormatter.formatTime(app, due)} Vitamin"),
                summary.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)!!.map { it.toString() })
    }

    @Test
    fun emptyMorningSaysNoEventsAndEmptyEveningPostsNothing() {
        // The settings screen arms the summary once a time is set.
        setSummaryTimes(minutesFromNow(1), minutesFromNow(2))
        // Arms the summary directly, since no reminder save arms it in this test.
        SummaryScheduler().schedule(app)
        fire("com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY")
        // With no events the morning summary still posts, under the no-upcoming title.
        assertEquals(app.getString(R.string.alarm_result_upcoming_no),
                notifications.getNotification(summaryId).extras.getString(NotificationCompat.EXTRA_TITLE))
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // The times are swapped, so the next summary is the evening one.
        setSummaryTimes(minutesFromNow(2), minutesFromNow(1))
        SummaryScheduler().schedule(app)

        fire("com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY")
        // An empty evening posts no notification at all.
        assertNull(notifications.getNotification(summaryId))
    }
}
