/*
 * Follows a reminder from saving, to its alarm firing, to its notification actions. saveReminder
 * stores a profile, a category and a one-time reminder through ReminderSaver, which arms an event
 * alarm. fireAlarm sends that alarm's PendingIntent and idles the main looper so the receiver
 * runs. The tests then read the created Event, the posted notification and any started activity,
 * and they send the notification actions the same way. The purchased key, set before saving,
 * decides whether the actions act on the event or open the purchase screen.
 */
package com.meldaro.diaries.logic.schedule

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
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
import com.meldaro.diaries.ui.activities.AlarmActivity
import com.meldaro.diaries.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NotifyReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Saves a once-reminder due at the next minute, as the reminder editor saves it. */
    private fun saveReminder(showAlarm: Boolean): Reminder {
        // The due time is the next whole minute with seconds and milliseconds zeroed, so it lies
        // in the future and the trigger and schedule times compare exactly.
        val due = Calendar.getInstance()
        due.add(Calendar.MINUTE, 1)
        due.set(Calendar.SECOND, 0)
        due.set(Calendar.MILLISECOND, 0)
        val profile = Profile("Anna")
        HelperFactory.helper.create(profile, Profile::class)
        val category = Category("Pills")
        HelperFactory.helper.create(category, Category::class)
        val reminder = Reminder(category = category, profile = profile, text = "Vitamin")
        // showAlarm decides whether the fired alarm also starts AlarmActivity. The single
        // EventTime equals the due time.
        ReminderSaver.save(app, reminder, showAlarm, due.time, true, null, false, listOf(EventTime(time = due.time)))
        return reminder
    }

    /** Fires the armed reminder alarm the way AlarmManager does. */
    private fun fireAlarm() {
        // Sending the PendingIntent stands in for AlarmManager. The !! fails if the armed alarm
        // holds no PendingIntent.
        nextEventAlarm().operation!!.send()
        // The broadcast is handled on the main looper, so nothing is stored or posted until it
        // idles.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Picks the event alarm by its intent action, since other alarms such as the summary can be
     * armed too. first throws if there is none.
     */
    private fun nextEventAlarm() = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.action == "com.meldaro.diaries.habitstracker.SCHEDULE_EVENT" }

    /** The test's own call setting Pro, as the purchase records it. */
    private fun setPro() {
        // Writes the purchased key that decides whether the notification actions work or lead to
        // the purchase.
        AppPreferences.getPrefs(app).edit().putBoolean(app.getString(R.string.key_purchased), true).commit()
    }

    /**
     * Reads all events and keeps this reminder's, since events of other reminders share the table.
     */
    private fun eventsOf(reminder: Reminder) = HelperFactory.helper.getAll(Event::class).filter { it.reminder?.id == reminder.id }

    @Test
    fun dueReminderPostsNotificationOpensAlarmAndItsCompleteActionCompletes() {
        setPro()
        val reminder = saveReminder(true)

        fireAlarm()

        // single also asserts that exactly one event was made for this firing.
        val event = eventsOf(reminder).single()
        // A fired event starts as Missed; only the notification actions below change it.
        assertEquals(EventStatus.Missed, event.status)
        // The notification id is the event id converted to Int, so each event gets its own
        // notification.
        val posted = notifications.getNotification(event.id.toInt())
        assertEquals("Pills", shadowOf(posted).contentTitle)
        assertEquals(app.getString(R.string.channel_reminder), posted.channelId)
        // Id 0 carries the group summary flag, above the per-event notifications.
        assertTrue(notifications.getNotification(0).flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0)
        // showAlarm was true, so AlarmActivity starts with the event ids as one string; a single
        // event gives just its id.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AlarmActivity::class.java.name, started.component!!.className)
        assertEquals(event.id.toString(), started.getStringExtra("com.meldaro.diaries.events_ids_array"))

        // actions[1] is Complete. Sending it completes the stored event and cancels that event's
        // notification.
        posted.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(EventStatus.Completed, HelperFactory.helper.get(Event::class, event.id)!!.status)
        assertNull(notifications.getNotification(event.id.toInt()))
    }

    @Test
    fun deferActionMovesTheEventAndItsAlarmFiresAgainAtTheNewTime() {
        setPro()
        val reminder = saveReminder(false)
        fireAlarm()
        val event = eventsOf(reminder).single()
        // The original schedule, kept to measure the defer offset.
        val due = event.schedule!!

        // actions[0] is Defer.
        notifications.getNotification(event.id.toInt()).actions[0].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        val deferred = HelperFactory.helper.get(Event::class, event.id)!!
        assertEquals(EventStatus.Deferred, deferred.status)
        // Defer adds 15 minutes: a 10:00 due time becomes 10:15, that is 15 * 60 * 1000 = 900,000
        // ms later.
        assertEquals(due.time + 15 * 60 * 1000, deferred.schedule!!.time)
        // The event alarm is re-armed at exactly the deferred schedule.
        assertEquals(deferred.schedule!!.time, nextEventAlarm().triggerAtTime)

        // Fires the re-armed alarm for the same event id.
        fireAlarm()
        // The deferred event, past due, is missed again and notified; no other event is made.
        assertEquals(EventStatus.Missed, eventsOf(reminder).single().status)
        assertNotNull(notifications.getNotification(event.id.toInt()))
        // Without show alarm no alarm screen opens.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun freeUserActionsAreLabelledProAndOpenThePurchase() {
        // No setPro here, so both actions get the " (PRO)" suffix.
        val reminder = saveReminder(false)
        fireAlarm()
        val event = eventsOf(reminder).single()
        val actions = notifications.getNotification(event.id.toInt()).actions

        assertEquals(app.getString(R.string.event_action_defer) + " (PRO)", actions[0].title)
        assertEquals(app.getString(R.string.event_action_complete) + " (PRO)", actions[1].title)
        // For a free user, Complete starts MainActivity with the start_purchase extra and leaves
        // the event Missed.
        actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("com.meldaro.diaries.start_purchase", false))
        assertEquals(EventStatus.Missed, HelperFactory.helper.get(Event::class, event.id)!!.status)
    }

    @Test
    fun eventsOfOneAlarmKeepTheirOwnOpenIntents() {
        setPro()
        // Both reminders are due at the same next minute, so a single alarm firing creates both
        // events.
        val reminders = listOf(saveReminder(false), saveReminder(false))
        fireAlarm()
        // Each event's content intent must still be live once both notifications are posted.
        reminders.map { notifications.getNotification(eventsOf(it).single().id.toInt()).contentIntent }
                .forEach { assertFalse(shadowOf(it).isCanceled) }
    }
}
