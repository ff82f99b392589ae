/*
 * Shared date checks and event utilities for reminder scheduling and counting. Range checks are
 * inclusive at both ends. Slot checks compare against events' originalTime, and sorting uses
 * EventComparator's effective date. Events and reminders are read through HelperFactory.helper.
 * markMissedEvents marks the missed events of active reminders and raises a repeat counter for
 * reminders that end after a set number of events.
 */
package com.meldaro.diaries.reminder.format

import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import java.util.Calendar
import java.util.Date

object EventHelper {

    fun sortAndTake(events: MutableList<Event>, limit: Int): MutableList<Event> {
        sortByDate(events)
        // The result is a subList view of the sorted list, not a copy. A limit larger than the
        // size returns the whole list.
        return events.subList(0, Math.min(events.size, limit))
    }

    fun sortByDate(events: MutableList<Event>): MutableList<Event> {
        events.sortWith(EventComparator)
        return events
    }

    // A limit of -1 means no limit on the number of events
    fun isBeforeLimit(date: Date, endDate: Date, limit: Int, count: Int): Boolean {
        return if (limit != -1) {
            // With limit 3 and count 3 this returns false even for dates before endDate. Unlike
            // isWithinRange, a date equal to endDate is excluded.
            limit > count && date.before(endDate)
        } else {
            date.before(endDate)
        }
    }

    fun getEventDate(event: Event): Date {
        // Whichever field applies must be non-null, or the !! assertion throws.
        return if (event.status == EventStatus.Completed) event.completed!! else event.schedule!!
    }

    fun loadEventsForReminder(reminderId: Long, startDate: Date): List<Event> {
        return HelperFactory.helper.getEventsForReminder(reminderId, startDate)
    }

    fun hasEventAtOriginalTime(time: Date, events: List<Event>): Boolean {
        for (event in events) {
            val calendar = Calendar.getInstance()
            calendar.time = event.originalTime!!
            if (calendar.time == time) return true
        }
        return false
    }

    fun isAfterOrEqual(checked: Date, startDate: Date): Boolean = checked.after(startDate) || checked == startDate

    fun containsEventAtOriginalTime(time: Date, events: List<Event>): Boolean {
        for (event in events) {
            val calendar = Calendar.getInstance()
            calendar.time = event.originalTime!!
            if (calendar.time == time) return true
        }
        return false
    }

    fun isWithinRange(checked: Date, startDate: Date, endDate: Date): Boolean {
        return isAfterOrEqual(checked, startDate) && isBeforeOrEqual(checked, endDate)
    }

    fun isBeforeOrEqual(checked: Date, endDate: Date) = checked.before(endDate) || checked == endDate

    fun markMissedEvents() {
        val activeReminders = HelperFactory.helper.getActiveReminders()

        activeReminders.forEach { reminder ->
            if (reminder.reminderPeriod == ReminderPeriod.Other) {
                // The repeat is loaded only for Other-period reminders, and the later non-null
                // assertions on reminderRepeat rely on that.
                reminder.reminderRepeat = HelperFactory.helper.getPeriodRepeatForReminder(reminder.id)
            }
            val eventsForMark = reminder.missedEvents()
            // For repeats that end after a number of events, each missed event raises
            // eventsCounter before it is marked. The repeat is saved once after the loop, so 2
            // missed events raise the counter by 2.
            if (reminder.reminderPeriod == ReminderPeriod.Other && reminder.reminderRepeat!!.repeatEnd == RepeatEnd.AfterEventCount) {
                eventsForMark.forEach {
                    reminder.reminderRepeat!!.eventsCounter++
                    it.markAsMissed()
                }
                HelperFactory.helper.createOrUpdate(reminder.reminderRepeat!!, ReminderRepeat::class)
            } else {
                eventsForMark.forEach { it.markAsMissed() }
            }
        }
    }

    /**
     * Builds an in-memory event with status Scheduled; nothing here stores it.
     */
    fun createScheduledEvent(reminder: Reminder, schedule: Date): Event =
            Event(reminder.category, reminder, reminder.profile, EventStatus.Scheduled, reminder.text, schedule, null, reminder.startDate, schedule, false, 0, reminder.comment, false)
}
