/*
 * Stores one reminder's repeat rule as a database row mapped through ORMLite annotations. The
 * columns hold the period and a remindEvery count, and the way the repeat ends as a RepeatEnd
 * value alongside endDate and endAfterCount. They also hold a digit string of weekdays, the
 * monthly anchoring type with a week number, and an events counter that starts at zero.
 */
package com.meldaro.diaries.entities

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.enums.ReminderPeriodMonthType
import com.meldaro.diaries.entities.enums.RepeatEnd
import com.meldaro.diaries.entities.reminder.Reminder
import java.util.Date

/**
 * Every constructor parameter has a Kotlin default, so the JVM class also gets a no-argument
 * constructor for ORMLite to build rows with. The reminder column falls back to -1 in the database
 * when no foreign row is set, and foreignAutoRefresh loads the linked Reminder whenever this row
 * is read. endDate is kept as text in the given date pattern.
 */
data class ReminderRepeat(

        @DatabaseField(columnName = "reminder_id", foreign = true,
                foreignAutoRefresh = true, defaultValue = "-1")
        var reminder: Reminder? = null,

        @DatabaseField(columnName = "reminder_period",
                dataType = DataType.ENUM_STRING, defaultValue = "EveryDay")
        var reminderPeriod: ReminderPeriod = ReminderPeriod.EveryDay,

        @DatabaseField(columnName = "repeat_end",
                dataType = DataType.ENUM_STRING, defaultValue = "Never")
        var repeatEnd: RepeatEnd? = RepeatEnd.Never,

        @DatabaseField(columnName = "end_date",
                dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
        var endDate: Date? = null,

        @DatabaseField(columnName = "remind_every")
        var remindEvery: Int = 1,

        @DatabaseField(columnName = "end_after_count")
        var endAfterCount: Int = 10,

        @DatabaseField(columnName = "days_of_week")
        var daysOfWeek: String = "1234567",

        @DatabaseField(columnName = "week_in_month_type",
                dataType = DataType.ENUM_STRING, defaultValue = "DayInCalendar")
        var weekInMonthType: ReminderPeriodMonthType = ReminderPeriodMonthType.DayInCalendar,

        @DatabaseField(columnName = "number_of_week")
        var numberOfWeek: Int = -1,

        @DatabaseField(columnName = "events_counter")
        var eventsCounter: Int = 0

) : Entity()
