/*
 * Generates scheduled events for a reminder's configured times of day, on the day of startDate.
 * Times already held by a stored event's originalTime are skipped. The calendar is truncated to
 * the day once, and then only its hour and minute are reset for each event time.
 */
package com.meldaro.diaries.logic.reminders.events.counting

import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.helpers.DateFormatter
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

object EventTimeCounter {

    fun countByEventTimes(reminder: Reminder, startDate: Date, endDate: Date, existingEvents: List<Event>, limit: Int): List<Event> {
        val events = ArrayList<Event>()
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        DateFormatter.truncateToDay(calendar)
        for (eventTimeEntity in reminder.loadEventTimes()) {
            calendar.set(Calendar.HOUR_OF_DAY, eventTimeEntity.time!!.hours)
            calendar.set(Calendar.MINUTE, eventTimeEntity.time!!.minutes)
            if (EventHelper.containsEventAtOriginalTime(calendar.time, existingEvents)) continue
            // The loop stops once the count reaches limit or a time is not before endDate. Later
            // event times are not examined, even if they would fit.
            if (EventHelper.isBeforeLimit(calendar.time, endDate, limit, events.size)) {
                if (EventHelper.isWithinRange(calendar.time, startDate, endDate)) {
                    events.add(EventHelper.createScheduledEvent(reminder, calendar.time))
                }
            } else {
                break
            }
        }
        return events
    }
}
