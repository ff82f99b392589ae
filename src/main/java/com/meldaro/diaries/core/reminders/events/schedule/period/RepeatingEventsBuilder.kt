/*
 * Expands a repeating reminder into concrete events up to a limit date. collectEvents first pulls
 * the limit in to the repeat's end date and, for repeats ended by count, works out how many events
 * are still allowed, then picks one builder by period and month type. Each builder moves the
 * caller's countedDate Calendar forward in place by field and amount, places it on the day its
 * rule needs, and hands it to OccurrenceBuilder.buildOccurrences once per event time, which adds
 * to that builder's result list.
 */
package com.meldaro.diaries.core.reminders.events.schedule.period

import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderPeriodMonthType
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.reminder.format.ReminderTexts
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar
import java.util.Date
import kotlin.math.min

internal object RepeatingEventsBuilder {

    /**
     * Adds an occurrence for every event time on every step. The cadence comes only from field and
     * amount, which is why collectEvents can send any period without its own builder here.
     */
    private fun addDailyEvents(reminder: Reminder, countedDate: Calendar, startDate: Date, untilDate: Date,
                               events: List<Event>, count: Int, field: Int, amount: Int,
                               applyEndDate: Boolean): List<Event> {
        val result = ArrayList<Event>()
        val extendableTo = Calendar.getInstance()
        extendableTo.time = untilDate

        // The loop condition is checked once per step, with count and the number of events built
        // so far. One step can therefore still add one event per event time.
        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            for (eventTime in reminder.loadEventTimes()) {
                countedDate[Calendar.HOUR_OF_DAY] = eventTime.time!!.hours
                countedDate[Calendar.MINUTE] = eventTime.time!!.minutes

                OccurrenceBuilder.buildOccurrences(reminder, startDate, countedDate, events, result,
                        applyEndDate, extendableTo, field, amount)
            }
            countedDate.add(field, amount)
        }
        return result
    }

    /**
     * Treats each step as one week. For every weekday character in the repeat's daysOfWeek string,
     * it moves countedDate to that weekday within the current week, then adds each event time,
     * skipping days before the start day. Within a week, events are added in the string's order.
     */
    private fun addWeeklyEvents(reminder: Reminder, countedDate: Calendar, startDate: Date, untilDate: Date,
                                events: List<Event>, count: Int, field: Int, amount: Int,
                                applyEndDate: Boolean): List<Event> {
        val result = ArrayList<Event>()
        val daysOfWeek = reminder.reminderRepeat!!.daysOfWeek.toCharArray()
        val extendableTo = Calendar.getInstance()
        extendableTo.time = untilDate


        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            // fromDay is the start date cut to midnight, so a weekday on the start day is kept
            // even when its event time is earlier than the start time. isSameDay covers the
            // midnight instant itself, which after() rejects.
            val fromDay = Calendar.getInstance()
            fromDay.time = startDate
            DateFormatter.truncateToDay(fromDay)

            for (c in daysOfWeek) {
                countedDate[Calendar.DAY_OF_WEEK] = ReminderTexts.toCalendarDay(c.toString())
                for (eventTime in reminder.loadEventTimes()) {
                    countedDate[Calendar.HOUR_OF_DAY] = eventTime.time!!.hours
                    countedDate[Calendar.MINUTE] = eventTime.time!!.minutes

                    // Skip occurrences earlier than the start day
                    if (countedDate.after(fromDay) || DateFormatter.isSameDay(countedDate.time, fromDay.time)) {

                        OccurrenceBuilder.buildOccurrences(reminder, startDate, countedDate, events, result,
                                applyEndDate, extendableTo, field, amount)
                    }
                }
            }

            countedDate.add(field, amount)
            // Goes back to the Sunday of the week just reached, so the next pass sets its weekdays
            // inside that week. Which days share a week with that Sunday follows the Calendar's
            // first day of week.
            countedDate[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        }

        return result
    }

    /**
     * Puts events on one fixed day of the month. Months too short for it are skipped, not moved:
     * day 31 gives nothing in April or June, yet the step still advances.
     */
    private fun addMonthlyOnDayEvents(reminder: Reminder, countedDate: Calendar, startDate: Date,
                                      untilDate: Date, events: List<Event>, count: Int, dayOfMonth: Int,
                                      field: Int, amount: Int, applyEndDate: Boolean): List<Event> {
        val result = java.util.ArrayList<Event>()
        val extendableTo = Calendar.getInstance()
        extendableTo.time = untilDate

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            if (countedDate.getActualMaximum(Calendar.DAY_OF_MONTH) >= dayOfMonth) {
                countedDate[Calendar.DAY_OF_MONTH] = dayOfMonth

                for (eventTime in reminder.loadEventTimes()) {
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
     * Finds each month's first occurrence of dayOfWeek: countedDate goes to day one, then the
     * weekday is set within that day's week.
     */
    private fun addStartWeekOfMonthEvents(reminder: Reminder, countedDate: Calendar,
                                          startDate: Date, untilDate: Date, events: List<Event>,
                                          count: Int, dayOfWeek: Int, field: Int, amount: Int,
                                          applyEndDate: Boolean): List<Event> {
        val result = java.util.ArrayList<Event>()
        val extendableTo = Calendar.getInstance()
        extendableTo.time = untilDate

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {

            countedDate[Calendar.DAY_OF_MONTH] = countedDate.getActualMinimum(Calendar.DAY_OF_MONTH)

            // If the weekday fell into the previous month, move one week forward
            val month = countedDate[Calendar.MONTH]
            countedDate.set(Calendar.DAY_OF_WEEK, dayOfWeek)
            // For example, with the 1st on a Wednesday and Monday wanted, that week's Monday is in
            // the previous month, so one week is added and the event falls on the 6th.
            if (month != countedDate[Calendar.MONTH]) {
                countedDate.add(Calendar.WEEK_OF_MONTH, 1)
            }

            for (eventTime in reminder.loadEventTimes()) {
                countedDate[Calendar.HOUR_OF_DAY] = eventTime.time!!.hours
                countedDate[Calendar.MINUTE] = eventTime.time!!.minutes

                OccurrenceBuilder.buildOccurrences(reminder, startDate, countedDate, events, result,
                        applyEndDate, extendableTo, field, amount)
            }

            countedDate.add(field, amount)
        }

        return result
    }

    /**
     * Mirror of the start-week builder: from the month's last day it sets dayOfWeek within that
     * week, giving the month's last occurrence of that weekday.
     */
    private fun addEndWeekOfMonthEvents(reminder: Reminder, countedDate: Calendar,
                                        startDate: Date, untilDate: Date, events: List<Event>,
                                        count: Int, dayOfWeek: Int, field: Int, amount: Int,
                                        applyEndDate: Boolean): List<Event> {
        val result = java.util.ArrayList<Event>()
        val extendableTo = Calendar.getInstance()
        extendableTo.time = untilDate

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            countedDate[Calendar.DAY_OF_MONTH] = countedDate.getActualMaximum(Calendar.DAY_OF_MONTH)

            // If the weekday fell into the next month, move one week back
            val month = countedDate[Calendar.MONTH]
            countedDate[Calendar.DAY_OF_WEEK] = dayOfWeek
            // For example, with the 31st on a Tuesday and Friday wanted, that week's Friday is the
            // 3rd of the next month, so one week back gives Friday the 27th.
            if (month != countedDate[Calendar.MONTH]) {
                countedDate.add(Calendar.WEEK_OF_MONTH, -1)
            }

            for (eventTime in reminder.loadEventTimes()) {
                countedDate[Calendar.HOUR_OF_DAY] = eventTime.time!!.hours
                countedDate[Calendar.MINUTE] = eventTime.time!!.minutes

                OccurrenceBuilder.buildOccurrences(reminder, startDate, countedDate, events, result,
                        applyEndDate, extendableTo, field, amount)
            }

            countedDate.add(field, amount)
        }

        return result
    }

    /**
     * Puts events on dayOfWeek in week numberOfWeek of each month, as Calendar counts
     * WEEK_OF_MONTH. A month with fewer weeks than that number is skipped, while the step still
     * advances.
     */
    private fun addWeekOfMonthEvents(reminder: Reminder, countedDate: Calendar, startDate: Date,
                                     untilDate: Date, events: List<Event>, count: Int,
                                     dayOfWeek: Int, field: Int, amount: Int,
                                     applyEndDate: Boolean): List<Event> {
        val result = java.util.ArrayList<Event>()
        val extendableTo = Calendar.getInstance()
        extendableTo.time = untilDate

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            var weeks = reminder.reminderRepeat!!.numberOfWeek

            if (weeks > countedDate.getActualMaximum(Calendar.WEEK_OF_MONTH) || dayOfWeek > countedDate.getActualMaximum(Calendar.DAY_OF_WEEK)) {
                countedDate.add(field, amount)
                continue
            }
            val month = countedDate[Calendar.MONTH]
            countedDate[Calendar.WEEK_OF_MONTH] = weeks
            countedDate[Calendar.DAY_OF_WEEK] = dayOfWeek
            if (countedDate[Calendar.MONTH] != month) {
                // A weekday past the month's end leaves this month without one: step back into it
                // and on to the next period.
                if (countedDate[Calendar.DAY_OF_MONTH] <= 7) {
                    countedDate.add(Calendar.WEEK_OF_MONTH, -1)
                    countedDate.add(field, amount)
                    continue
                }
                // Here the month changed and the day is past the 7th, as when week 1's weekday
                // lies in the previous month. The month is moved forward again and the next week
                // used, so week 1 with Monday wanted, in a month starting on a Thursday, gives its
                // first Monday, the 5th. weeks is reset from numberOfWeek on each pass, so this
                // shift touches only the current month.
                weeks++
                countedDate.add(Calendar.MONTH, 1)
            }
            countedDate[Calendar.WEEK_OF_MONTH] = weeks
            countedDate[Calendar.DAY_OF_WEEK] = dayOfWeek

            if (countedDate[Calendar.DAY_OF_WEEK] == dayOfWeek) {
                for (eventTime in reminder.loadEventTimes()) {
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
     * Uses each month's actual last day, so February gets the 28th or 29th and April the 30th.
     */
    private fun addLastDayOfMonthEvents(reminder: Reminder, countedDate: Calendar,
                                        startDate: Date, untilDate: Date, events: List<Event>,
                                        count: Int, field: Int, amount: Int,
                                        applyEndDate: Boolean): List<Event> {
        val result = ArrayList<Event>()
        val extendableTo = Calendar.getInstance()
        extendableTo.time = untilDate

        while (EventHelper.isBeforeLimit(countedDate.time, extendableTo.time, count, result.size)) {
            countedDate[Calendar.DAY_OF_MONTH] = countedDate.getActualMaximum(Calendar.DAY_OF_MONTH)
            for (eventTime in reminder.loadEventTimes()) {
                countedDate[Calendar.HOUR_OF_DAY] = eventTime.time!!.hours
                countedDate[Calendar.MINUTE] = eventTime.time!!.minutes

                OccurrenceBuilder.buildOccurrences(reminder, startDate, countedDate, events, result,
                        applyEndDate, extendableTo, field, amount)
            }
            countedDate.add(field, amount)
        }
        return result
    }

    /**
     * hasEndDate decides whether a repeat ended by date may pull untilDate in to its end date. For
     * repeats not ended by date, it also becomes applyEndDate. For repeats ended by count, a count
     * of -1 adds no caller limit.
     */
    fun collectEvents(reminder: Reminder, countedDate: Calendar, startDate: Date, untilDate: Date,
                      count: Int, events: List<Event>, field: Int, amount: Int, hasEndDate: Boolean): List<Event> {
        val result: List<Event>
        var untilDate = untilDate
        val applyEndDate: Boolean
        var totalCount = count
        val hasCount: Boolean
        val reminderRepeat = reminder.reminderRepeat!!

        // The limit becomes the end of the repeat's end day only when the caller's limit is at or
        // past it. For example, a limit of 30 June with an end date of 10 June becomes the end of
        // 10 June.
        if (reminderRepeat.repeatEnd === RepeatEnd.Date && hasEndDate) {
            if (!untilDate.before(reminderRepeat.endDate!!)) {
                untilDate = DateFormatter.endOfDay(reminderRepeat.endDate!!).time
            }
        }

        // For a repeat ended by date, buildOccurrences gets applyEndDate false and no count cut is
        // made. A counted date already past the limit yields nothing.
        if (reminderRepeat.repeatEnd === RepeatEnd.Date) {
            if (countedDate.time.after(untilDate)) {
                return emptyList()
            }
            applyEndDate = false
            hasCount = false
        } else if (reminderRepeat.repeatEnd === RepeatEnd.AfterEventCount) {
            val deferredEventsCount = HelperFactory.helper.deferredEventsForReminder(reminder.id)
            // What is left of the allowed count after past, virtual and deferred events. For
            // example, 10 allowed, 3 counted, 1 virtual and 2 deferred leaves 4; past the count none
            // is left.
            totalCount = reminderRepeat.endAfterCount - reminderRepeat.eventsCounter - reminder.virtualEventsCount - deferredEventsCount.toInt()
            if (totalCount <= 0) {
                return emptyList()
            }
            // A caller count other than -1 caps the allowance; for example, 4 left and a count of
            // 2 gives 2.
            if (count != -1) {
                totalCount = min(totalCount, count)
            }
            applyEndDate = hasEndDate
            hasCount = true
        } else {
            applyEndDate = hasEndDate
            hasCount = false
        }

        // EveryWeek and EveryMonth have their own builders; every other period goes through
        // addDailyEvents, stepping by field and amount.
        when (reminderRepeat.reminderPeriod) {
            ReminderPeriod.EveryWeek -> result = addWeeklyEvents(reminder, countedDate, startDate,
                    untilDate, events, totalCount, field, amount, applyEndDate)
            ReminderPeriod.EveryMonth -> {
                // Monthly placement follows the reminder's own startDate, not the startDate
                // argument. Its weekday feeds the week-based builders, and its day of month feeds
                // the fallback day builder.
                val calendar = Calendar.getInstance()
                calendar.time = reminder.startDate!!
                val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]

                when (reminderRepeat.weekInMonthType) {
                    ReminderPeriodMonthType.StartWeekOfMonth -> result = addStartWeekOfMonthEvents(reminder,
                            countedDate, startDate, untilDate, events, totalCount, dayOfWeek, field, amount, applyEndDate)
                    ReminderPeriodMonthType.WeekOfMonth -> result = addWeekOfMonthEvents(reminder,
                            countedDate, startDate, untilDate, events, totalCount, dayOfWeek, field, amount, applyEndDate)
                    ReminderPeriodMonthType.EndWeekOfMonth -> result = addEndWeekOfMonthEvents(reminder,
                            countedDate, startDate, untilDate, events, totalCount, dayOfWeek, field, amount, applyEndDate)
                    ReminderPeriodMonthType.LastDayOfMonth -> result = addLastDayOfMonthEvents(reminder,
                            countedDate, startDate, untilDate, events, totalCount, field, amount, applyEndDate)
                    else -> result = addMonthlyOnDayEvents(reminder, countedDate, startDate, untilDate,
                            events, totalCount, calendar[Calendar.DAY_OF_MONTH], field, amount, applyEndDate)
                }
            }
            else -> result = addDailyEvents(reminder, countedDate, startDate, untilDate, events, totalCount, field, amount, applyEndDate)
        }

        // Only count-ended repeats are cut, because a step can add an event per event time. With 3
        // left and two times a day, a builder can return 4. subList returns a view backed by
        // result.
        if (hasCount && totalCount != -1 && totalCount < result.size) {
            return result.subList(0, Math.min(totalCount, result.size))
        }
        return result
    }
}
