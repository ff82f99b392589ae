/*
 * Produces scheduled occurrences of a reminder over a date range. The first buildOccurrences
 * places a Calendar at startDate and passes it to ScheduleEventsBuilder or RepeatingEventsBuilder,
 * depending on repeat. The second handles a single calendar slot. If no stored event holds that
 * slot, it adds a new scheduled event to the caller's list. If a stored event does hold it and
 * countedToBePresent is set, it pushes the shared endCalendar forward instead.
 */
package com.meldaro.diaries.core.reminders.events.schedule.period

import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.reminder.format.EventHelper
import java.util.Calendar
import java.util.Date

object OccurrenceBuilder {

    fun buildOccurrences(reminder: Reminder, startDate: Date, endDate: Date, existingEvents: List<Event>, limit: Int, repeat: Boolean, field: Int, amount: Int, countedToBePresent: Boolean): List<Event> {
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        return if (!repeat)
            ScheduleEventsBuilder.collectEvents(reminder, calendar, startDate, endDate, limit, existingEvents, field, amount, countedToBePresent)
        else
            RepeatingEventsBuilder.collectEvents(reminder, calendar, startDate, endDate, limit, existingEvents, field, amount, countedToBePresent)
    }

    fun buildOccurrences(reminder: Reminder, startDate: Date, calendar: Calendar, existingEvents: List<Event>, events: MutableList<Event>, countedToBePresent: Boolean, endCalendar: Calendar, field: Int, amount: Int) {
        // A slot counts as taken only when a stored event's originalTime is exactly equal to
        // calendar.time, down to the millisecond.
        if (!EventHelper.containsEventAtOriginalTime(calendar.time, existingEvents)) {
            if (EventHelper.isWithinRange(calendar.time, startDate, endCalendar.time))
                events.add(EventHelper.createScheduledEvent(reminder, calendar.time))
        } else {
            // An existing event takes this slot, so the range is extended instead
            if (countedToBePresent)
                // endCalendar is changed in place, so the caller's loop sees the later end. For
                // example, with field DAY_OF_MONTH and amount 1, each occupied slot moves the end
                // one day later.
                endCalendar.add(field, amount)
        }
    }
}
