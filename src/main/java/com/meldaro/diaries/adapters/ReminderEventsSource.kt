/*
 * Pages through a reminder's event history for HistoryAdapter, with currentCalendar as the shared
 * cursor between calls. A one-time reminder returns all its events at once. Repeating reminders
 * return at most 30 sorted events per call, starting at the cursor, and the cursor then moves to
 * the day after the last event so the next call carries on from there. Both filter hooks are
 * fixed, so every loaded event is shown without per-profile handling.
 */
package com.meldaro.diaries.adapters

import android.content.Context
import com.meldaro.diaries.listeners.Refreshable
import com.meldaro.diaries.reminder.format.EventHelper
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar
import java.util.Date
import kotlin.math.min

class ReminderEventsSource(context: Context, reminderId: Long, refreshable: Refreshable) : HistoryAdapter(context, refreshable) {

    /**
     * The reminder must exist when the source is built; a null result throws here.
     */
    private val reminder: Reminder = HelperFactory.helper.get(Reminder::class, reminderId)!!

    override fun loadEvents(): List<Event> {
        when (reminder.reminderPeriod) {
            // A one-time reminder has few events, so every kind is requested together with no date
            // bounds.
            ReminderPeriod.Once -> {
                return reminder.events(null, null, -1, true, true, true, beforeStart = true, afterStart = true)
            }
            else -> {
                val events = ArrayList<Event>()
                var justCreated = false
                // A null cursor means this is the first page: it starts at the beginning of the
                // reminder's start day, and justCreated lets that page include events before the
                // start.
                if (currentCalendar == null) {
                    currentCalendar = Calendar.getInstance()
                    currentCalendar!!.time = reminder.startDate!!
                    DateFormatter.toStartOfDay(currentCalendar!!)
                    justCreated = true
                }

                val from: Date? = currentCalendar?.time

                // The end bound begins at the end of today and takes the cursor's time whenever a
                // cursor exists.
                val to: Date = Calendar.getInstance().apply {
                    DateFormatter.toEndOfDay(this)
                    if (currentCalendar != null) {
                        time = currentCalendar!!.time
                    }
                }.time
                // Events are looked for up to this many days past the bound: 30 days, or
                // remindEvery × 30 for an Other period, so remindEvery 3 gives 90. The repeat rule
                // is loaded from the database the first time it is needed.
                val days = if (reminder.reminderPeriod == ReminderPeriod.Other) {
                    if (reminder.reminderRepeat == null) {
                        reminder.reminderRepeat = HelperFactory.helper.getPeriodRepeatForReminder(reminder.id)
                    }
                    reminder.reminderRepeat!!.remindEvery * 30
                } else 30
                // An Other reminder whose repeat ends on a date before the bound counts as
                // finished, which also pulls in events after that end.
                val isReminderCompleted = if (reminder.reminderPeriod == ReminderPeriod.Other) {
                    if (reminder.reminderRepeat!!.repeatEnd == RepeatEnd.Date) {
                        reminder.reminderRepeat!!.endDate!!.before(to)
                    } else false
                } else false

                // Upcoming and deferred events are listed only for an active reminder; history is
                // always included.
                val showCompleted = reminder.status == ReminderStatus.Active
                events.addAll(reminder.events(from, to, upcoming = showCompleted, deferred = showCompleted,
                        history = true, beforeStart = justCreated, afterStart = isReminderCompleted, toOffset = days,
                        filterWithDate = false))
                // An empty page returns without moving the cursor.
                if (events.isEmpty()) {
                    return emptyList()
                }
                // The page is cut to the earliest 30 events; a result of 12 events gives a page of
                // 12.
                val sortedEvents = EventHelper.sortAndTake(events, min(events.size, 30))
                // For Other reminders ending after a set number of events, each scheduled or
                // deferred event on this page increments virtualEventsCount on that event's
                // reminder.
                for (event in sortedEvents) {
                    if (event.reminder!!.reminderPeriod == ReminderPeriod.Other) {
                        if (event.reminder!!.reminderRepeat?.repeatEnd == RepeatEnd.AfterEventCount
                                && (event.status == EventStatus.Scheduled || event.status == EventStatus.Deferred)) {
                            event.reminder!!.virtualEventsCount++
                        }
                    }
                }
                if (currentCalendar == null) {
                    currentCalendar = Calendar.getInstance()
                }
                // The next page begins one day after the last event shown.
                currentCalendar!!.time = sortedEvents[sortedEvents.size - 1].schedule!!
                currentCalendar!!.add(Calendar.DAY_OF_WEEK, 1)
                return sortedEvents
            }
        }
    }

    override fun matchesFilter(event: Event): Boolean {
        return true
    }

    override fun hasMultipleProfiles(): Boolean {
        return false
    }
}
