/*
 * Orders items by the completed value of each, cast to Event, using compareValues, which ranks
 * null lowest.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping

import com.meldaro.diaries.entities.event.Event
import java.util.Comparator

internal class CompletedComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Event).completed,
                (o2 as Event).completed)
    }
}
