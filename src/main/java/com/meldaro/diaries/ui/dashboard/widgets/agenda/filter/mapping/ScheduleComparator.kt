/*
 * Orders events by ascending schedule; both events must have a non-null schedule, or the !!
 * throws.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping

import com.meldaro.diaries.entities.event.Event
import java.util.Comparator

internal object ScheduleComparator : Comparator<Event> {
    override fun compare(e1: Event, e2: Event): Int {
        return e1.schedule!!.compareTo(e2.schedule!!)
    }
}
