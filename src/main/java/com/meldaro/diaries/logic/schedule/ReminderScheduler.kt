/*
 * Arms one exact alarm for the nearest pending reminder or event time, after first rescheduling
 * the daily summary alarm. schedule() cancels any earlier NotifyReceiver broadcast and gathers
 * candidate dates from three helper queries. It sorts them and takes the earliest, then packs the
 * ids of reminders and events due at exactly that instant into the intent as comma-separated
 * strings. Because the action, class and request code 0 stay the same, each call replaces the
 * alarm set by the previous one.
 */
package com.meldaro.diaries.logic.schedule

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.AlarmManagerCompat
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.helpers.DebugLogger
import java.util.ArrayList
import java.util.Date

class ReminderScheduler {

    /**
     * On Lollipop and later, setAlarmClock registers a user-visible alarm that still fires in idle
     * modes, and the same PendingIntent also serves as its show intent. Older versions fall back
     * to an exact RTC_WAKEUP alarm.
     */
    private fun scheduleExact(alarmManager: AlarmManager, triggerAtTime: Date, pendingIntent: PendingIntent) {
        DebugLogger.log("!!! Scheduling exact for: $triggerAtTime")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(triggerAtTime.time, pendingIntent) ,pendingIntent)
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAtTime.time, pendingIntent)
        }
    }

    fun schedule(context: Context) {

        // The summary alarm is rescheduled on every call, even when no reminders are active and
        // the method returns early.
        SummaryScheduler().schedule(context)

        val activeReminders = HelperFactory.helper.getNextReminders()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent("com.meldaro.diaries.habitstracker.SCHEDULE_EVENT")
        intent.setClass(context, NotifyReceiver::class.java)
        // A PendingIntent with the same action, class and request code matches the alarm from an
        // earlier call, so no stale alarm survives when nothing is left to schedule.
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0))

        if (activeReminders.isEmpty()) {
            DebugLogger.log("!!! Cancelling schedule")
            return
        }

        val dates: MutableList<Date> = ArrayList()
        val nextReminderEvents: MutableList<Event> = ArrayList()
        val historyEvents: List<Event> = HelperFactory.helper.getNextEvents()
        // Each event's schedule is dereferenced with !!, so every event returned here must have a
        // non-null schedule.
        historyEvents.forEach { dates.add(it.schedule!!)}

        val upcomingEventsWithoutSummary = HelperFactory.helper.getUpcomingEventsWithCompletedReminder()
        upcomingEventsWithoutSummary.forEach { dates.add(it.schedule!!)}

        activeReminders.forEach {
            // Only the first upcoming event of each reminder is kept, and reminders without one
            // contribute nothing.
            val events = it.upcomingEvents(1, 1)
            if (events.isEmpty().not()) {
                dates.add(events[0].schedule!!)
                nextReminderEvents.add(events[0])
            }
        }

        // Reached when no reminder yields an upcoming event and both event queries are empty.
        if (dates.isEmpty()) return

        dates.sort()
        val nearDateSelected = dates[0]
        // Several reminders or events may share the earliest instant, and all of them are
        // collected. For example, dates 09:00, 09:00 and 10:30 select 09:00 and pass both matching
        // ids. Date equality compares exact milliseconds.
        val nextEventsIds = nextReminderEvents.filter{ it.schedule == nearDateSelected }.map { it.reminder!!.id }
        val completeEvents = (historyEvents + upcomingEventsWithoutSummary).filter{ it.schedule == nearDateSelected }.map { it.id }
        val reminderIdsString = TextUtils.join(",", nextEventsIds)
        val eventsString = TextUtils.join(",", completeEvents)

        intent.putExtra("com.meldaro.diaries.reminders_ids_array", reminderIdsString)
        intent.putExtra("com.meldaro.diaries.events_ids_array", eventsString)
        intent.putExtra("near_date", nearDateSelected.time)

        // FLAG_CANCEL_CURRENT discards any existing matching PendingIntent, so the receiver gets
        // these new extras rather than old ones.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        scheduleExact(alarmManager, nearDateSelected, pendingIntent)
    }

}
