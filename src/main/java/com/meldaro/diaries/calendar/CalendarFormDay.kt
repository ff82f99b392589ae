/*
 * Pairs a calendar cell date with the events shown on that day.
 */
package com.meldaro.diaries.calendar

import com.meldaro.diaries.entities.event.Event

data class CalendarFormDay(
    val date: CalendarFormDate,
    val events: List<Event>
)
