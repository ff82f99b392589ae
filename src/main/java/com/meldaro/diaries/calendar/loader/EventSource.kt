/*
 * Supplies the events that fall between two dates, for loading calendar days.
 */
package com.meldaro.diaries.calendar.loader

import com.meldaro.diaries.entities.event.Event
import java.util.Date

interface EventSource {

    fun getEventsBetween(from: Date, to: Date): List<Event>
}
