/*
 * Holds a reminder stored by ORMLite in the "reminders" table, with foreign links to its category,
 * profile and repeat rule. Event times live in two places: the collection ORMLite fills from the
 * database, and an in-memory list that callers edit and that updateEventTimes writes back. Events
 * are computed on request: EventCounter handles Once reminders, ReminderEventGenerator handles
 * every other period, and the results can then be clipped to a date range. Completion checks and
 * event time storage go through HelperFactory.helper.
 */
package com.meldaro.diaries.entities.reminder

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import com.meldaro.diaries.logic.reminders.events.counting.EventCounter
import com.meldaro.diaries.reminderevents.ReminderEventGenerator
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.Entity
import com.meldaro.diaries.entities.EventTime
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar
import java.util.Date

@DatabaseTable(tableName = "reminders")
data class Reminder(

    @DatabaseField(columnName = "category_id", defaultValue = "-1", foreign = true, foreignAutoRefresh = true)
    var category: Category? = null,

    @DatabaseField(columnName = "profile_id", defaultValue = "-1", foreign = true, foreignAutoRefresh = true)
    var profile: Profile? = null,

    @DatabaseField
    var text: String? = null,

    @DatabaseField(columnName = "start_date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    var startDate: Date? = null,

    @DatabaseField(columnName = "complete_date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    var completeDate: Date? = null,

    @DatabaseField(columnName = "is_alarm")
    var isAlarm: Boolean = true,

    @DatabaseField(columnName = "show_alarm")
    var showAlarm: Boolean = true,

    @DatabaseField(columnName = "status", dataType = DataType.ENUM_STRING, defaultValue = "Active")
    var status: ReminderStatus = ReminderStatus.Active,

    @DatabaseField(columnName = "reminder_period", dataType = DataType.ENUM_STRING, defaultValue = "Once")
    var reminderPeriod: ReminderPeriod = ReminderPeriod.Once,

    @DatabaseField(columnName = "reminder_repeat_id", defaultValue = "-1", foreign = true, foreignAutoRefresh = true)
    var reminderRepeat: ReminderRepeat? = null,

    @DatabaseField(columnName = "multiply_times", dataType = DataType.BOOLEAN)
    var multiplyTimes: Boolean = false,

    @ForeignCollectionField
    private var eventTimesInDB: Collection<EventTime> = ArrayList(),

    @DatabaseField
    var comment: String? = null,

    private var eventTimes: ArrayList<EventTime> = ArrayList(),

    // virtual properties

    var virtualEventsCount: Int = 0,

    var isCopy: Boolean = false,

    ) : Entity() {

    // Service fields

    private var dateParameter: Int = -1

    // Requires startDate to be set, since the !! throws otherwise; the result is the start day
    // with its time cleared by DateFormatter.clearTime.
    private fun defaultMissedEventsStartDate(): Date {
        val fromDate = Calendar.getInstance()
        fromDate.time = startDate!!

        DateFormatter.clearTime(fromDate)

        return fromDate.time
    }

    // Copies the stored times only while the in-memory list is empty, so once a time has been
    // added in memory the stored ones are never merged in.
    private fun validateEventTimesList() {
        if (eventTimes.isEmpty()) {
            eventTimes.addAll(eventTimesInDB)
        }
    }

    // With clearExists set, the new time replaces the whole list instead of being appended.
    fun addEventTime(eventTime: EventTime, clearExists: Boolean = false) {
        if (clearExists) {
            eventTimes.clear()
        }
        eventTimes.add(eventTime)
    }

    // The parameter shadows the field, which is why this. is needed to reach the in-memory list.
    fun addEventTimes(eventTimes: List<EventTime>) {
        this.eventTimes.clear()
        this.eventTimes.addAll(eventTimes)
    }

    // Once reminders finish as soon as the normalized current time passes the normalized start.
    // Other reminders look up their repeat rule and finish either after its end date or when the
    // count is reached. For example, with endAfterCount 5 and eventsCounter 5, 5 <= 5 finishes the
    // reminder. All remaining periods are left untouched.
    fun checkIsCompleted() {
        when (reminderPeriod) {
            ReminderPeriod.Once -> {
                val startDateCalendar = Calendar.getInstance()
                startDateCalendar.time = startDate!!

                val currentDateCal = Calendar.getInstance()
                DateFormatter.normalize(currentDateCal)
                DateFormatter.normalize(startDateCalendar)

                // Both calendars are normalized first, so the comparison follows
                // DateFormatter.normalize rather than raw timestamps.
                if (currentDateCal.after(startDateCalendar)) {
                    HelperFactory.helper.finishReminder(this)
                }
            }
            ReminderPeriod.Other -> {
                val periodRepeat = HelperFactory.helper.getPeriodRepeatForReminder(id)
                if (periodRepeat != null) {
                    val repeatEnd = periodRepeat.repeatEnd
                    if (repeatEnd == RepeatEnd.Date) {
                        val today = Calendar.getInstance()
                        if (today.time.after(periodRepeat.endDate) && status != ReminderStatus.Completed) {
                            HelperFactory.helper.finishReminder(this)
                        }
                    } else if (repeatEnd == RepeatEnd.AfterEventCount) {
                        if (periodRepeat.endAfterCount <= periodRepeat.eventsCounter &&
                                status != ReminderStatus.Completed) {
                            HelperFactory.helper.finishReminder(this)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    // Once reminders are counted from their own data, while every other period is generated, and
    // the Other flag is passed through as a boolean.
    fun events(
        from: Date?,
        to: Date?,
        limit: Int = -1,
        upcoming: Boolean = false,
        deferred: Boolean = false,
        history: Boolean = false,
        missed: Boolean = false,
        beforeStart: Boolean = false,
        afterStart: Boolean = false,
        toOffset: Int = 0,
        filterWithDate: Boolean = true
    ): List<Event> {
        var results = when (reminderPeriod) {
            ReminderPeriod.Once -> EventCounter.countEvents(
                this, from, to, limit, upcoming, history, deferred, missed, beforeStart, afterStart
            )

            else -> {
                // The repeat rule is loaded lazily and kept in the field, so later calls skip the
                // lookup.
                if (reminderPeriod == ReminderPeriod.Other && reminderRepeat == null) {
                    this.reminderRepeat = HelperFactory.helper.getPeriodRepeatForReminder(this.id)
                }
                ReminderEventGenerator.generateEvents(
                    this, from, to, limit, reminderPeriod == ReminderPeriod.Other, upcoming, history,
                    deferred, missed, beforeStart, afterStart, toOffset
                )
            }
        }

        // Both bounds are inclusive and a null bound is open. For example, with from at 10:00, an
        // event scheduled exactly at 10:00 is kept.
        if (filterWithDate) {
            val events = ArrayList<Event>()
            for (event in results) {
                if ((from == null || event.schedule!! == from || event.schedule!!.after(from)) &&
                    (to == null || event.schedule!! == to || event.schedule!!.before(to))) {
                    events.add(event)
                }
            }
            results = events
        }
        return results
    }

    // Gives "Work | Buy milk" when both parts exist, "Work" with a category only, and "Buy milk"
    // with text only.
    fun getTitle(): String {
        var title = ""
        if (category != null) {
            title += category?.name
        }
        if (!text.isNullOrEmpty()) {
            title += if (title.isNotBlank()) " | $text" else "$text"
        }

        return title
    }

    fun isCompleted(): Boolean {
        return status == ReminderStatus.Completed
    }

    // Returns the live list rather than a copy, so changes made to it are what updateEventTimes
    // later writes.
    fun loadEventTimes(): ArrayList<EventTime> {
        validateEventTimesList()
        return eventTimes
    }

    // Looks back from the date the helper returns for the last event, or from the start day when
    // there is none, up to now.
    fun missedEvents(): List<Event> {
        val failedStart = HelperFactory.helper.dateFromLastEventForReminder(id)
        val fromDate = failedStart ?: defaultMissedEventsStartDate()
        val toDate = Calendar.getInstance().time

        return events(fromDate, toDate, missed = true)
    }

    // The first call fixes the result, using -1 as the "not yet computed" marker, and later
    // changes to reminderPeriod or reminderRepeat do not update it. The repeat rule's period takes
    // precedence over the reminder's own. For example, EveryWeek maps to WEEK_OF_MONTH, while
    // Once, Other and any other unlisted period fall through to YEAR.
    fun periodDateParameter(): Int {
        if (dateParameter == -1) {
            val period = when {
                reminderRepeat == null -> {
                    reminderPeriod
                }
                else -> {
                    reminderRepeat!!.reminderPeriod
                }
            }

            dateParameter = when (period) {
                ReminderPeriod.EveryDay, ReminderPeriod.EveryWeekday, ReminderPeriod.EveryWeekend -> Calendar.DAY_OF_MONTH
                ReminderPeriod.EveryWeek -> Calendar.WEEK_OF_MONTH
                ReminderPeriod.EveryMonth -> Calendar.MONTH
                else -> Calendar.YEAR
            }
        }
        return dateParameter
    }

    // The positional true values set upcoming and deferred, and from is now with no upper bound.
    // Date filtering is turned off, so the generator's limit and toOffset alone shape the result.
    fun upcomingEvents(limit: Int, toOffset: Int): List<Event> {
        val fromDate = Calendar.getInstance().time
        return events(fromDate, null, limit, true, true, toOffset = toOffset, filterWithDate = false)
    }

    // Stored times are deleted first unless this reminder is a copy. Each in-memory time then has
    // its id reset to -1 and is linked to this reminder before createOrUpdate, so only the
    // in-memory list ends up written.
    fun updateEventTimes() {
        if (!this.isCopy) {
            HelperFactory.helper.deleteEventTimes(this)
        }
        for (eventTime: EventTime in eventTimes) {
            eventTime.id = -1
            eventTime.reminder = this
            HelperFactory.helper.createOrUpdate(eventTime, EventTime::class)
        }
    }

}
