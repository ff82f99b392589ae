/*
 * Fetches history events between two dates from the database helper, passing the current
 * HistoryAdapter filter and the fixed value 30.
 */
package com.meldaro.diaries.history

import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.event.Event
import java.util.Date

object HistoryEvents {

    fun getEventsBetween(lastDate: Date?, currentDate: Date?): List<Event> {
        return HelperFactory.getHelper()
            .getHistoryEvents(lastDate, currentDate, HistoryAdapter.filter, 30)
    }
}
