/*
 * Holds a Calendar moved from the current time by amount units of the given Calendar field, and
 * formats it or compares dates against it.
 */
package com.meldaro.diaries.calendar

import com.meldaro.diaries.helpers.DateFormatter
import java.text.SimpleDateFormat
import java.util.Calendar

abstract class CalendarMonth(type: Int, amount: Int) {
    val calendar: Calendar = Calendar.getInstance()

    init {
        calendar.add(type, amount)
    }

    fun formatMonthYear(): String {
        val monthYearFormat = SimpleDateFormat("MMM yyyy")
        return monthYearFormat.format(calendar.time)
    }

    fun isToday(date: Calendar): Boolean {
        val todayCal = Calendar.getInstance()
        return DateFormatter.isSameDate(todayCal, date)
    }

    fun isSameMonth(date: Calendar): Boolean {
        // Only the month field is compared, so the same month in a different year also matches.
        return calendar[Calendar.MONTH] == date[Calendar.MONTH]
    }
}
