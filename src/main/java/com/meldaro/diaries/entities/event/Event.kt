/*
 * Event is a persisted ORMLite entity with auto-refreshed foreign links to its category, reminder
 * and profile, and with dates stored as formatted strings. Its status-changing methods keep the
 * events counter of a count-limited repeat in step, for reminders whose period is Other. Moving
 * into Completed or Missed adds one to that counter, and moving back to Deferred subtracts one.
 * These counter reads and writes go through HelperFactory.helper. Only markAsMissed and
 * saveAsMissed persist the event itself; after defer or setEventCompleted the caller has to save
 * it.
 */
package com.meldaro.diaries.entities.event

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.Entity
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ReminderRepeat
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.reminder.Reminder
import java.util.Calendar
import java.util.Date

/**
 * The modified property has no DatabaseField annotation, so it is not stored, yet isTheSame still
 * compares it.
 */
data class Event(
    @DatabaseField(
        columnName = "category_id",
        foreign = true,
        defaultValue = "-1",
        foreignAutoRefresh = true)
    var category: Category? = null,

    @DatabaseField(
        columnName = "reminder_id",
        foreign = true,
        defaultValue = "-1",
        foreignAutoRefresh = true)
    var reminder: Reminder? = null,

    @DatabaseField(
        columnName = "profile_id",
        foreign = true,
        defaultValue = "-1",
        foreignAutoRefresh = true)
    var profile: Profile? = null,

    @DatabaseField(dataType = DataType.ENUM_STRING, unknownEnumName = "Scheduled")
    var status: EventStatus? = EventStatus.Scheduled,

    @DatabaseField
    var text: String? = null,

    @DatabaseField(format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    var schedule: Date? = null,

    @DatabaseField(format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    var completed: Date? = null,

    @DatabaseField(format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    var creationDate: Date? = null,

    @DatabaseField(format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    var originalTime: Date? = null,

    @DatabaseField(columnName = "show_alarm")
    var showAlarm: Boolean = true,

    @DatabaseField(columnName = "position")
    var position: Int = 0,

    @DatabaseField
    var comment: String? = null,

    var modified: Boolean = false) :
    Entity() {

    // Shifts the events counter of a count-limited repeat and finishes the reminder once the limit is reached
    private fun validateCustomReminderRepeat(value:Int = 1) {
        // Both non-null assertions throw unless the event has a reminder and a repeat row exists
        // for that reminder's id.
        val reminderRepeat = HelperFactory.helper.getPeriodRepeatForReminder(reminder!!.id)!!
        if (reminderRepeat.repeatEnd == RepeatEnd.AfterEventCount) {
            reminderRepeat.eventsCounter += value
            HelperFactory.helper.createOrUpdate(reminderRepeat, ReminderRepeat::class)
            // This finishes the reminder only when the counter equals the limit exactly after the
            // shift, for example a limit of 3 with the counter moving from 2 to 3.
            if (reminderRepeat.endAfterCount - reminderRepeat.eventsCounter == 0)
                HelperFactory.helper.finishReminder(reminder!!)
        }
    }

    fun defer(date: Date) {
        schedule = date

        // The new date is compared with the clock at call time, so a date that is not earlier than
        // now counts as future and gives Deferred.
        status = if (date.before(Calendar.getInstance().time)) {
            // The repeat counter advances only on a change into Missed, so deferring an already
            // missed or completed event into the past does not count it twice.
            if (status != EventStatus.Missed && status != EventStatus.Completed && reminder?.reminderPeriod == ReminderPeriod.Other)
                validateCustomReminderRepeat()
            EventStatus.Missed
        } else {

            // Leaving a counted state (Completed or Missed) for a future date undoes that earlier
            // count with minus one.
            if ((status == EventStatus.Completed
                        || status == EventStatus.Missed) && reminder?.reminderPeriod == ReminderPeriod.Other)
                validateCustomReminderRepeat(-1)

            EventStatus.Deferred
        }
    }

    /**
     * This needs a non-null schedule. For example, 10:00 plus 30 gives 10:30, while negative
     * minutes move the event earlier and can turn it Missed.
     */
    fun deferByMinutes(minutes: Int) {
        val calendar = Calendar.getInstance()
        calendar.time = schedule!!
        calendar.add(Calendar.MINUTE, minutes)
        defer(calendar.time)
    }

    /**
     * The title falls back to the category name, and to an empty string when both the text and the
     * category name are missing or the text is blank.
     */
    val title: String
        get() {
            val textValue = text
            return if (textValue == null || textValue.isBlank()) {
                category?.name ?: ""
            } else {
                text!!
            }
        }

    val isEventCompleted: Boolean
        get() = status == EventStatus.Completed

    /**
     * Foreign objects are compared by id only, not field by field as the data-class equals would
     * do.
     */
    fun isTheSame(obj: Event?): Boolean {
        return (obj != null && isTheSameId(this, obj)
                && text == obj.text
                && position == obj.position
                && status == obj.status
                && comment == obj.comment
                && showAlarm == obj.showAlarm
                && schedule == obj.schedule
                && completed == obj.completed
                && creationDate == obj.creationDate
                && isTheSameId(category, obj.category)
                && isTheSameId(reminder, obj.reminder)
                && isTheSameId(profile, obj.profile)
                && modified == obj.modified)
    }

    /**
     * Unlike defer, this saves the event straight away.
     */
    fun markAsMissed() {
        status = EventStatus.Missed
        HelperFactory.helper.createOrUpdate(this, Event::class)
    }

    /**
     * This adds one to the counter with no check of the previous status, and it does not finish
     * the reminder when the limit is reached. The loaded repeat is also cached on the reminder.
     */
    fun saveAsMissed() {
        markAsMissed()
        if (reminder?.reminderPeriod == ReminderPeriod.Other) {
            reminder!!.reminderRepeat = HelperFactory.helper.getPeriodRepeatForReminder(
                reminder!!.id)
            if (reminder!!.reminderRepeat!!.repeatEnd == RepeatEnd.AfterEventCount) {
                reminder!!.reminderRepeat!!.eventsCounter ++
                HelperFactory.helper.update(reminder!!.reminderRepeat!!, ReminderRepeat::class)
            }
        }
    }

    fun setEventCompleted(isCompleted: Boolean) {
        if (isCompleted) {
            // Only Scheduled or Deferred events are counted here, so completing an event that is
            // already Missed does not count it twice.
            if (status != EventStatus.WithoutDate
                && reminder?.reminderPeriod == ReminderPeriod.Other
                && (status == EventStatus.Scheduled || status == EventStatus.Deferred)) {
                validateCustomReminderRepeat()
            }

            status = EventStatus.Completed
            completed = Calendar.getInstance().time

        } else {
            // This local variable shadows the property, which is written only afterwards through
            // this.status.
            val status: EventStatus
            if (schedule == null) {
                status = EventStatus.WithoutDate
            } else {
                status = if (schedule!!.before(Calendar.getInstance().time)) {
                    // Completing the event counted it already, and Missed counts the same.
                    if (this.status != EventStatus.Completed && reminder?.reminderPeriod == ReminderPeriod.Other)
                        validateCustomReminderRepeat()
                    EventStatus.Missed
                } else {
                    // Any prior status except WithoutDate subtracts one here, including Scheduled
                    // and Deferred.
                    if (this.status != EventStatus.WithoutDate && reminder?.reminderPeriod == ReminderPeriod.Other)
                        validateCustomReminderRepeat(-1)
                    EventStatus.Deferred
                }
            }

            this.status = status
            completed = null
        }
    }
}
