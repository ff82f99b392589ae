/*
 * Orders events by their effective date: the completion time for completed events, otherwise the
 * scheduled time.
 */
package com.meldaro.diaries.reminder.format

import com.meldaro.diaries.entities.event.Event
import java.util.Comparator

object EventComparator : Comparator<Event> {
    override fun compare(event1: Event, event2: Event): Int {
        val date1 = EventHelper.getEventDate(event1)
        val date2 = EventHelper.getEventDate(event2)
        return date1.compareTo(date2)
    }
}
