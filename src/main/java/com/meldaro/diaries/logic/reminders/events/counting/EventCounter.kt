/*
 * Collects one reminder's events for a counting window and returns them sorted and trimmed. Stored
 * events are mixed with scheduled events generated from the reminder's event times. The window
 * starts at the given start, or the reminder's start, cleared to midnight. It ends at the given
 * end, or at the end of the reminder's start day. Stored events are loaded once and reused both
 * for filtering and for skipping generated times that are already taken. Flags choose which groups
 * are added, and limit controls the final trim.
 */
package com.meldaro.diaries.logic.reminders.events.counting

import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.helpers.DateFormatter
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

object EventCounter {

    /**
     * True only when counting is requested and the reminder's start date lies inside the window.
     * It is checked twice, so generated events are added at most once.
     */
    private fun isCountable(countedToBePresent: Boolean, startDate: Date, endDate: Date, date: Date): Boolean {
        return countedToBePresent && EventHelper.isWithinRange(date, startDate, endDate)
    }

    private fun cleanStartDate(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        DateFormatter.clearTime(calendar)
        return calendar
    }

    fun countEvents(reminder: Reminder, startDate: Date?, endDate: Date?, limit: Int, countedToBePresent: Boolean,
                    loadEvents: Boolean, loadDeferred: Boolean, loadScheduled: Boolean, includeStartBoundary: Boolean, includeEndBoundary: Boolean): List<Event> {
        val reminderStartDate = reminder.startDate!!
        val countingStartDate = Calendar.getInstance()
        countingStartDate.time = startDate ?: reminderStartDate
        DateFormatter.clearTime(countingStartDate)
        val countingEndDate = Calendar.getInstance()
        countingEndDate.time = endDate ?: DateFormatter.endOfDay(reminderStartDate).time
        var counted: MutableList<Event> = ArrayList()
        val events = EventHelper.loadEventsForReminder(reminder.id, countingStartDate.time)
        if (isCountable(countedToBePresent, countingStartDate.time, countingEndDate.time, reminderStartDate)) {
            counted.addAll(EventTimeCounter.countByEventTimes(reminder, cleanStartDate(reminderStartDate).time, countingEndDate.time, events, limit))
        }
        if (loadEvents) {
            for (event in events) {
                val date = EventHelper.getEventDate(event)
                // The boundary flags skip the check entirely rather than widening it. With
                // includeStartBoundary true, an event dated before the window start is also
                // accepted.
                val afterStart = EventHelper.isAfterOrEqual(date, countingStartDate.time) || includeStartBoundary
                val beforeEnd = EventHelper.isBeforeOrEqual(date, countingEndDate.time) || includeEndBoundary
                // Deleted and Deferred events are left out here. Deferred ones are added only by
                // the next pass, which applies no window check.
                val notDeleted = (event.status != EventStatus.Deleted && event.status != EventStatus.Deferred)
                if (afterStart && beforeEnd && notDeleted)
                    counted.add(event)
            }
        }
        if (loadDeferred) {
            for (event in events) {
                if (event.status == EventStatus.Deferred)
                    counted.add(event)
            }
        }
        // With countedToBePresent, the scheduled events may already be added above.
        if (loadScheduled && !isCountable(countedToBePresent, countingStartDate.time, countingEndDate.time, reminderStartDate))
            counted.addAll(EventTimeCounter.countByEventTimes(reminder, cleanStartDate(reminderStartDate).time, countingEndDate.time, events, limit))
        // A single event is returned unsorted. With limit 1 only the earliest is kept, and -1
        // sorts everything. Any other limit keeps the earliest min(size, limit); for example, 5
        // events with limit 3 leave the 3 earliest.
        if (counted.size != 1) {
            if (limit == 1) {
                counted = EventHelper.sortAndTake(counted, limit)
            } else if (limit == -1) {
                EventHelper.sortByDate(counted)
            } else {
                counted = EventHelper.sortAndTake(counted, Math.min(counted.size, limit))
            }
        }
        return counted
    }
}
