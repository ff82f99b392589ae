/*
 * One calendar cell's date, flagged if it is today or inside the shown month.
 */
package com.meldaro.diaries.calendar

import java.util.Date

data class CalendarFormDate(
    val date: Date,
    var currentDay: Boolean = false,
    var currentMonth: Boolean = true
)
