/*
 * Sends broadcasts straight to the startup code and checks what it rebuilds. The boot test stores
 * a daily reminder started three days ago, with its event time, directly in the database. After
 * ACTION_BOOT_COMPLETED it expects missed events for the days in between, today's event alarm and
 * one summary alarm. The defer test checks that deferring an event already completed and counted
 * leaves the repeat counter unchanged. Each broadcast is followed by idling the main looper, so
 * the receiver's work is done before the checks.
 */
package com.meldaro.diaries.logic.startup

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.helpers.DateFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StartupReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Noon on a day relative to today, so every daily event has a predictable time:
     * daysFromToday(-3) is noon three days back.
     */
    private fun daysFromToday(days: Int) = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, 12)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    @Test
    fun bootMarksTheEventsMissedWhileOffAndSetsTheNextAlarm() {
        // A daily reminder at 12:00, saved three days ago; the phone was off since.
        val profile = Profile("Anna")
        HelperFactory.helper.create(profile, Profile::class)
        // Stored through the helper rather than ReminderSaver, so no alarm is armed before the
        // boot broadcast.
        val reminder = Reminder(profile = profile, text = "Vitamin", startDate = daysFromToday(-3), reminderPeriod = ReminderPeriod.EveryDay)
        HelperFactory.helper.create(reminder, Reminder::class)
        // The event time at noon on the start day gives the daily hour.
        HelperFactory.helper.create(EventTime(reminder, daysFromToday(-3)), EventTime::class)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        // The days between the start day and today are marked missed.
        val missed = HelperFactory.helper.getAll(Event::class).filter { it.reminder?.id == reminder.id }
        // Only the two days between the start day (-3) and today get missed events, each at noon.
        // They are compared as minute strings and sorted, so the order of the query does not
        // matter.
        assertEquals(listOf(DateFormatter.formatDateTimeMinutes(daysFromToday(-2)), DateFormatter.formatDateTimeMinutes(daysFromToday(-1))),
                missed.map { DateFormatter.formatDateTimeMinutes(it.schedule!!) }.sorted())
        missed.forEach { assertEquals(EventStatus.Missed, it.status) }
        // The next alarm is today's event, and the summary is armed again.
        val next = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.action == "com.meldaro.diaries.habitstracker.SCHEDULE_EVENT" }
        // The next event alarm triggers at today's noon.
        assertEquals(daysFromToday(0).time, next.triggerAtTime)
        // Boot also arms exactly one summary alarm.
        assertEquals(1, alarms.scheduledAlarms.count { shadowOf(it.operation).savedIntent.action == "com.meldaro.diaries.habitstracker.SCHEDULE_SUMMARY" })
    }

    @Test
    fun deferFromTheNotificationOfACompletedEventDoesNotCountItAgain() {
        // A custom reminder ending after 3 events; its event of two hours ago was completed in the app and counted.
        val due = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -2) }.time
        val reminder = Reminder(text = "Run", startDate = due, reminderPeriod = ReminderPeriod.Other)
        HelperFactory.helper.create(reminder, Reminder::class)
        // The repeat ends after 3 events; eventsCounter 1 records that the completed event was
        // already counted.
        HelperFactory.helper.create(ReminderRepeat(reminder, repeatEnd = RepeatEnd.AfterEventCount, endAfterCount = 3, eventsCounter = 1), ReminderRepeat::class)
        val event = Event(reminder = reminder, status = EventStatus.Completed, schedule = due, completed = Date(), originalTime = due)
        HelperFactory.helper.create(event, Event::class)

        // The explicit class sends the broadcast to StartupReceiver alone, and the extra names the
        // event to defer.
        app.sendBroadcast(Intent("com.meldaro.diaries.habitstracker.ACTION_DEFER").setClass(app, StartupReceiver::class.java)
                .putExtra("com.meldaro.diaries.event_id", event.id))
        shadowOf(Looper.getMainLooper()).idle()

        // The counter stays at 1: deferring a completed event must not count it a second time.
        assertEquals(1, HelperFactory.helper.getPeriodRepeatForReminder(reminder.id)!!.eventsCounter)
    }
}
