/*
 * Persisted time of day linked to a reminder. The time column keeps only hours, minutes and
 * seconds as text, so the date part of the stored Date is lost.
 */
package com.meldaro.diaries.entities

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.meldaro.diaries.entities.reminder.Reminder

import java.util.Date

@DatabaseTable
class EventTime(
        @DatabaseField(columnName = "reminder_id", foreign = true, foreignAutoRefresh = true, defaultValue = "-1")
        var reminder: Reminder? = null,

        @DatabaseField(columnName = "time", dataType = DataType.DATE_STRING, format = "HH:mm:ss")
        var time: Date? = null
) : Entity()
