/*
 * Callback through which a tapped month cell reports its date.
 */
package com.meldaro.diaries.calendar.month

import java.util.Date

interface  DaySelectTarget {
    fun onDaySelected(date: Date)
}
