/*
 * Builds event lists for schedule reminders by choosing a walker from reminder.reminderPeriod.
 * Each walker advances the caller's countedDate in place by field and amount while
 * EventHelper.isBeforeLimit holds, and decides whether the current step gets events. It then
 * passes each event time to OccurrenceBuilder.buildOccurrences, which fills the walker's result
 * list. Daily and weekly share one walker, as do monthly and yearly, so their spacing comes only
 * from field and amount; periods without a case get an empty list.
 */
package com.meldaro.diaries.core.reminders.events.schedule.period

import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.reminder.format.EventHelper
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

object ScheduleEventsBuilder {

    private fun isWeekend(dayOfWeek: Int): Boolean {
        return dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY
    }

    /**
     * Works on a copy of the step's date, so setting event hours and minutes never alters
     * countedDate, which the caller's loop keeps stepping. Every event time of the reminder is
     * added for that day.
     */
    private fun addEventsForDay(reminder: Reminder, calendar: Calendar, events: List<Event>,
                                startDate: Date, extendableTo: Calendar, result: MutableList<Event>,
                                field: Int, amount: Int, applyEndDate: Boolean) {
        val day = Calendar.getInstance()
        day.time = calendar.time

        for (eventTime in reminder.loadEventTimes()) {
            day[Calendar.HOUR_OF_DAY] = eventTime.time!!.hours
            day[Calendar.MINUTE] = eventTime.time!!.minutes

            OccurrenceBuilder.buildOccurrences(reminder, startDate, day, events, result,
                    applyEndDate, extendableTo, field, amount)
        }
    }

    /**
     * Adds events on every step without filtering. Its cadence is whatever field and amount give,
     * which is how EveryDay and EveryWeek share it.
     */
    private fun addDailyEvents(reminder: Reminder, countedDate: Calendar, extendableTo: Calendar,
                               count: Int, startDate: Date, events: List<Event>,
                               applyEndDate: Boolean, field: Int, amount: Int): List<Event> {
        val result = ArrayList<Event>()

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            addEventsForDay(reminder, countedDate, events, startDate, extendableTo, result, field, amount, applyEndDate)

            countedDate.add(field, amount)
        }
        return result
    }

    /**
     * Adds events only on days isWeekend rejects, Monday to Friday. Skipped days add nothing to
     * result, so they do not use up count. With a seven-day step every date has the same weekday,
     * so either all steps are kept or all are skipped.
     */
    private fun addWeekdayEvents(reminder: Reminder, countedDate: Calendar, extendableTo: Calendar,
                                 count: Int, startDate: Date, events: List<Event>,
                                 applyEndDate: Boolean, field: Int, amount: Int): List<Event> {
        val result = ArrayList<Event>()

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            val dayOfWeek = countedDate[Calendar.DAY_OF_WEEK]

            if (!isWeekend(dayOfWeek)) {
                addEventsForDay(reminder, countedDate, events, startDate, extendableTo, result, field, amount, applyEndDate)
            }

            countedDate.add(field, amount)
        }
        return result
    }

    /**
     * Same walk as addWeekdayEvents with the filter inverted, keeping only Saturdays and Sundays.
     */
    private fun addWeekendEvents(reminder: Reminder, countedDate: Calendar, extendableTo: Calendar,
                                 count: Int, startDate: Date, events: List<Event>,
                                 applyEndDate: Boolean, field: Int, amount: Int): List<Event> {
        val result = java.util.ArrayList<Event>()

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            val dayOfWeek = countedDate[Calendar.DAY_OF_WEEK]

            if (isWeekend(dayOfWeek)) {
                addEventsForDay(reminder, countedDate, events, startDate, extendableTo, result, field, amount, applyEndDate)
            }

            countedDate.add(field, amount)
        }
        return result
    }

    /**
     * Reads the start date's day of month once and pins every step to it. For example, a start on
     * the 30th gives events on the 30th of each month and none in February.
     */
    private fun addMonthlyEvents(reminder: Reminder, countedDate: Calendar, extendableTo: Calendar,
                                 count: Int, startDate: Date, events: List<Event>,
                                 applyEndDate: Boolean, field: Int, amount: Int): List<Event> {
        val result = java.util.ArrayList<Event>()
        val calendar = Calendar.getInstance()
        calendar.time = reminder.startDate!!

        val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time,
                        count, result.size)) {

            for (eventTime in reminder.loadEventTimes()) {
                // Months shorter than the start day get no event
                if (countedDate.getActualMaximum(Calendar.DAY_OF_MONTH) >= dayOfMonth) {
                    countedDate[Calendar.DAY_OF_MONTH] = dayOfMonth
                    countedDate[Calendar.HOUR_OF_DAY] = eventTime.time!!.hours
                    countedDate[Calendar.MINUTE] = eventTime.time!!.minutes

                    OccurrenceBuilder.buildOccurrences(reminder, startDate, countedDate, events, result,
                            applyEndDate, extendableTo, field, amount)
                }
            }
            countedDate.add(field, amount)
        }
        return result
    }

    /**
     * untilDate becomes the extendableTo Calendar shared by the walker and buildOccurrences.
     * countedDate is moved in place, so after the call the caller's Calendar sits where the walk
     * stopped.
     */
    fun collectEvents(reminder: Reminder, countedDate: Calendar, startDate: Date, untilDate: Date,
                      count: Int, events: List<Event>, field: Int, amount: Int, applyEndDate: Boolean): List<Event> {
        val extendableTo = Calendar.getInstance()
        extendableTo.time = untilDate

        return when (reminder.reminderPeriod) {
            ReminderPeriod.EveryDay ->
                addDailyEvents(reminder, countedDate, extendableTo, count, startDate, events, applyEndDate, field, amount)

            ReminderPeriod.EveryWeek ->
                addDailyEvents(reminder, countedDate, extendableTo, count, startDate, events, applyEndDate, field, amount)

            ReminderPeriod.EveryMonth ->
                addMonthlyEvents(reminder, countedDate, extendableTo, count, startDate, events, applyEndDate, field, amount)

            ReminderPeriod.EveryWeekday ->
                addWeekdayEvents(reminder, countedDate, extendableTo, count, startDate, events, applyEndDate, field, amount)

            ReminderPeriod.EveryWeekend ->
                addWeekendEvents(reminder, countedDate, extendableTo, count, startDate, events, applyEndDate, field, amount)

            // EveryYear also keeps only the start's day of month, so which month gets the event
            // follows from where countedDate starts and how it steps.
            ReminderPeriod.EveryYear ->
                addMonthlyEvents(reminder, countedDate, extendableTo, count, startDate, events, applyEndDate, field, amount)

            else -> emptyList()
        }
    }
}
