/*
 * Expands a reminder into a list of events for a date window, mixing generated occurrences with
 * events already stored for it. generateEvents first finds the window start. Forward requests step
 * the reminder's start day up to the requested day, with special handling for count-limited and
 * weekly repeats, while reverse requests start at the end of the given day. It then derives the
 * window end and loads stored events once, reusing them for occurrence building, stored-event
 * filtering and deferred events. Finally it sorts the result and trims it to the take count, where
 * -1 means no limit.
 */
package com.meldaro.diaries.reminderevents

import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.reminder.format.ReminderTexts
import com.meldaro.diaries.core.reminders.events.schedule.period.OccurrenceBuilder
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar
import java.util.Date

object ReminderEventGenerator {

    private val defaultInterval
        get() = 1

    /**
     * Without repeat the step is one unit of the period field; with repeat, reminderRepeat must be
     * set and its remindEvery gives the step, e.g. 2 for every second week.
     */
    private fun getPeriodInterval(reminder: Reminder, useRepeat: Boolean): Int {
        if (!useRepeat)
            return defaultInterval
        return reminder.reminderRepeat!!.remindEvery
    }

    fun generateEvents(
            reminder: Reminder,
            fromDateSource: Date?,
            toDateSource: Date?,
            takeCount: Int,
            useRepeat: Boolean,
            evenInPast: Boolean,
            includeEvents: Boolean,
            includeDeferred: Boolean,
            reverse: Boolean,
            includeFrom: Boolean,
            includeTo: Boolean,
            periodsOffset: Int): List<Event> {
        val events = mutableListOf<Event>()
        val reminderStartDate = reminder.startDate!!
        val periodField = reminder.periodDateParameter()
        val interval = getPeriodInterval(reminder, useRepeat)

        /**calculating appropriate date for right filter**/
        val fromDateCal = Calendar.getInstance()
        var takeCountInner = takeCount

        // Forward mode starts from the reminder's start day and moves it up to the requested day;
        // if the requested day is that start day, no stepping happens.
        if (!reverse) {
            if (fromDateSource != null) {
                fromDateCal.time = reminderStartDate
                DateFormatter.setStartOfDay(fromDateCal)
                val lookingForStartDate = Calendar.getInstance()
                lookingForStartDate.time = fromDateSource
                DateFormatter.setStartOfDay(lookingForStartDate)
                val lookingFor = lookingForStartDate.time
                if (!DateFormatter.isSameDay(lookingFor, fromDateCal.time)) {
                    //ReminderPeriod.Other, ReminderRepeat.AfterEventCount
                    if (reminder.reminderPeriod == ReminderPeriod.Other
                            && reminder.reminderRepeat!!.repeatEnd == RepeatEnd.AfterEventCount) {
                        while (fromDateCal.time.before(lookingFor))
                            fromDateCal.add(periodField, interval)
                        // The remaining budget is what the repeat allows minus what already lies
                        // before the requested day: endAfterCount 10, eventsCounter 2 and 3
                        // earlier events leave 5, and a takeCount of 2 cuts that to 2; a budget of
                        // zero or less returns an empty list.
                        val eventCounter = reminder.reminderRepeat!!.endAfterCount -
                                reminder.reminderRepeat!!.eventsCounter
                        val eventsBeforeLookingFor = reminder.events(DateFormatter.startOfDay(reminderStartDate)
                                .time, lookingFor, -1, evenInPast, false, false, false,
                                includeFrom, includeTo, periodsOffset)
                        val eventsBeforeLookingForCount = eventsBeforeLookingFor.size
                        takeCountInner = eventCounter - eventsBeforeLookingForCount
                        if (takeCountInner <= 0)
                            return emptyList()
                        if (takeCount != -1)
                            takeCountInner = Math.min(takeCount, takeCountInner)
                    } else if (reminder.reminderPeriod == ReminderPeriod.Other && reminder.reminderRepeat?.reminderPeriod == ReminderPeriod.EveryWeek) {
                        // Selected weekdays become a sorted digit string, and the smallest digit
                        // is the day each stepped week is snapped to.
                        val daysInWeekSet = reminder.reminderRepeat!!.daysOfWeek.asIterable().sorted().joinToString("")
                        val shift = ReminderTexts.toCalendarDay(daysInWeekSet.min().toString())
                        var updated = false
                        while (fromDateCal.time.before(lookingFor)) {
                            fromDateCal.add(periodField, interval)
                            fromDateCal.set(Calendar.DAY_OF_WEEK, shift)
                            updated = false
                            for (day in daysInWeekSet) {
                                val dayCal = Calendar.getInstance()
                                dayCal.time = fromDateCal.time
                                // Maps the digits 1 to 6 onto Calendar.MONDAY to
                                // Calendar.SATURDAY, and any other digit onto Calendar.SUNDAY.
                                dayCal.set(Calendar.DAY_OF_WEEK, when (day.toString().toInt()) {
                                    1 -> 2
                                    2 -> 3
                                    3 -> 4
                                    4 -> 5
                                    5 -> 6
                                    6 -> 7
                                    else -> 1
                                })
                                // A day is taken if it is the requested day, or, while nothing has
                                // matched yet, if it is the first selected day in the requested
                                // day's week that is not before it; the loop stops at the first
                                // week that yields a match.
                                if ((DateFormatter.isSameDay(lookingForStartDate.time, dayCal.time)
                                                || (lookingForStartDate.get(Calendar.WEEK_OF_YEAR) == dayCal.get(Calendar.WEEK_OF_YEAR)
                                                && !updated
                                                && !dayCal.time.before(lookingFor)))) {
                                    fromDateCal.time = dayCal.time
                                    updated = true
                                }
                            }
                            if (updated) break
                        }
                    } else {
                        // Other periods step whole intervals until the start is on or after the
                        // requested day, so it can land past it.
                        while (fromDateCal.time.before(lookingFor))
                            fromDateCal.add(periodField, interval)
                    }
                }
            } else {
                fromDateCal.time = reminderStartDate
                DateFormatter.setStartOfDay(fromDateCal)
            }
        } else {
            // Reverse mode requires a from date and counts from the end of that day.
            fromDateCal.time = fromDateSource!!
            DateFormatter.setEndOfDay(fromDateCal)
        }

        /**requesting and pre-processing internal events**/
        val toDateCal = Calendar.getInstance()
        if (toDateSource != null) {
            toDateCal.time = toDateSource
            DateFormatter.setEndOfDay(toDateCal)
        } else {
            // With no end date, the end is taken from the computed start day with its time
            // cleared.
            toDateCal.time = fromDateCal.time
            DateFormatter.clearTime(toDateCal)
        }
        // A non-zero offset moves the end by whole steps, e.g. interval 2 and periodsOffset 3 add
        // 6 units of the period field; a negative offset moves it back.
        if (periodsOffset != 0)
            toDateCal.add(periodField, interval * periodsOffset)
        val fromDate = fromDateCal.time
        var toDate = toDateCal.time
        //load events for occurrence generation, also used to get not deleted events
        val storedEvents = EventHelper.loadEventsForReminder(reminder.id, fromDateCal.time)

        /**generating occurrences core**/
        if (evenInPast) {
            val tmpOccurrenceList = mutableListOf<Event>()
            tmpOccurrenceList += OccurrenceBuilder.buildOccurrences(reminder, fromDate, toDate, storedEvents, takeCountInner, useRepeat, periodField, interval,
                    true)
            if (tmpOccurrenceList.isNotEmpty()) {
                // When occurrences were built, the date of the last one replaces toDate for the
                // stored-event filter and the reverse build below.
                val lastEvent = tmpOccurrenceList[tmpOccurrenceList.size - 1]
                //the last occurrence becomes the upper bound for the following steps
                toDate = EventHelper.getEventDate(lastEvent)
            }
            events.addAll(tmpOccurrenceList)
        }

        /**adding events if needed**/
        if (includeEvents) {
            for (event in storedEvents.iterator()) {
                val eventDate = EventHelper.getEventDate(event)
                // includeFrom and includeTo switch the matching bound check off entirely rather
                // than making a bound inclusive; deleted and deferred events are always left out
                // here.
                val afterFrom = EventHelper.isAfterOrEqual(eventDate, fromDate) || includeFrom
                val beforeTo = EventHelper.isBeforeOrEqual(eventDate, toDate)
                        || includeTo
                val notDeletedOrDeferred = event.status != EventStatus.Deleted && event.status != EventStatus.Deferred
                if (afterFrom && beforeTo && notDeletedOrDeferred)
                    events.add(event)
            }
        }

        /**adding deferred if needed**/
        if (includeDeferred) {
            // Deferred events are added without any date check, so they can fall outside the
            // window.
            for (event in storedEvents.iterator()) {
                if (event.status == EventStatus.Deferred)
                    events.add(event)
            }
        }

        /**if reverse - occurrences are added after all other events**/
        if (reverse)
            events.addAll(OccurrenceBuilder.buildOccurrences(reminder, fromDate, toDate, storedEvents, takeCountInner, useRepeat, periodField, interval,
                    false))

        /**sorting**/
        if (events.size == 1) {
            //nothing
        } else if (takeCountInner == 1)
            return EventHelper.sortAndTake(events, takeCountInner)
        else if (takeCountInner != -1)
            return EventHelper.sortAndTake(events, Math.min(events.size, takeCountInner))
        else EventHelper.sortByDate(events)
        return events
    }
}
