/*
 * Builds the 42 dates, six weeks of seven, shown in a month grid, starting on the locale's first
 * day of week. Days from neighbouring months that pad the grid are flagged as not in the current
 * month.
 */
package com.meldaro.diaries.calendar.month

import com.meldaro.diaries.calendar.CalendarFormDate
import com.meldaro.diaries.calendar.CalendarMonth
import java.util.ArrayList
import java.util.Calendar

class MonthDays(monthOffset: Int) : CalendarMonth(Calendar.MONTH, monthOffset) {
    fun buildDays(): List<CalendarFormDate> {
        val monthForm = ArrayList<CalendarFormDate>(7 * 6)
        val gridCalendar = Calendar.getInstance()
        gridCalendar.time = calendar.time
        gridCalendar.set(Calendar.DAY_OF_MONTH, 1)
        // Fill the first week with the trailing days of the previous month
        if(gridCalendar.get(Calendar.DAY_OF_WEEK) != gridCalendar.firstDayOfWeek) {
            val currentMonth = gridCalendar[Calendar.MONTH]
            // Moves back within the same week; e.g. a month starting Wednesday with Monday-first
            // weeks adds the previous month's Monday and Tuesday before reaching the 1st.
            gridCalendar.set(Calendar.DAY_OF_WEEK, gridCalendar.firstDayOfWeek)
            while (currentMonth != gridCalendar[Calendar.MONTH]) {
                monthForm.add(CalendarFormDate(gridCalendar.time, isToday(gridCalendar), currentMonth = false))
                gridCalendar.add(Calendar.DAY_OF_WEEK, 1)
            }
        }
        while(monthForm.size < 7 * 6) {
            monthForm.add(CalendarFormDate(gridCalendar.time, isToday(gridCalendar), isSameMonth(gridCalendar)))
            gridCalendar.add(Calendar.DAY_OF_WEEK, 1)
        }
        return monthForm
    }
}
