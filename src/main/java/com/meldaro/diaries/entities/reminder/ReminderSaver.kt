/*
 * Saves a reminder from its edit inputs and then reschedules reminders. save copies the flags onto
 * the reminder, logs an analytics event for new reminders, persists the reminder and attaches its
 * event times. It then deletes the event being replaced. When remind is true it also rebuilds the
 * reminder's events and repeat data. The scheduler runs last.
 */
package com.meldaro.diaries.entities.reminder

import android.content.Context
import android.os.Bundle
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.logic.schedule.ReminderScheduler
import java.util.Date

object ReminderSaver {

    fun save(context: Context, reminder: Reminder, showAlarm: Boolean, startDate: Date?,
             remind: Boolean, task: Event?, severalTimesInDay: Boolean, eventTimes: List<EventTime>) {
        reminder.showAlarm = showAlarm
        reminder.multiplyTimes = severalTimesInDay
        reminder.startDate = startDate
        // Read before the reminder is persisted, so it reflects the reminder as it was passed in.
        val isNew = reminder.isNew
        val isOther = reminder.reminderPeriod == ReminderPeriod.Other
        if (isNew) {
            // remind false gives the status "set" and true gives "repeatable"; the second argument
            // is always "repeatable".
            val status = if (!remind) "set" else "repeatable"
            track(context, AppUtils.createArgsBundle(status, "repeatable"))
        }
        HelperFactory.getHelper().createOrUpdate(reminder, Reminder::class)
        if (eventTimes.isNotEmpty()) {
            // The times are attached in ascending order of their time values.
            reminder.addEventTimes(eventTimes.sortedWith(Comparator { first, second -> first.time!!.compareTo(second.time!!) }))
        } else {
            // With no times supplied, the first stored time is added again; loadEventTimes must
            // return at least one entry.
            reminder.addEventTime(EventTime(time = reminder.loadEventTimes()[0].time), true)
        }
        if (task != null) {
            HelperFactory.getHelper().delete(task, Event::class)
        }
        if (remind) {
            reminder.updateEventTimes()
            HelperFactory.getHelper().deleteEventsForReminder(reminder)
            if (isOther) {
                val rep = reminder.reminderRepeat
                // A repeat that ends after a count of events restarts its counter at zero,
                // matching the events deleted just above.
                if (rep?.repeatEnd === RepeatEnd.AfterEventCount) {
                    reminder.reminderRepeat!!.eventsCounter = 0
                }
            }
            if (isOther) {
                val reminderRepeat = reminder.reminderRepeat!!
                // The back reference is set before saving so the repeat is stored linked to this
                // reminder.
                reminderRepeat.reminder = reminder
                HelperFactory.getHelper().createOrUpdate(reminderRepeat, ReminderRepeat::class)
            }
            for (event in reminder.missedEvents()) {
                event.saveAsMissed()
            }
            reminder.checkIsCompleted()
        }
        // Scheduling runs on every save, whether or not remind is set.
        ReminderScheduler().schedule(context)
    }

    private fun track(context: Context, bundle: Bundle?) {
        Analytics.trackEvent(context, "reminders", bundle)
    }

}
