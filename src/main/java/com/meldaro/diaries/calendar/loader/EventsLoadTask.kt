/*
 * Loads the events for a run of calendar dates off the main thread and groups them by day. It asks
 * the EventSource once for the whole span, matches each event to its date by day, and passes the
 * per-day lists to the LoadCallback from onPostExecute, on the main thread.
 */
package com.meldaro.diaries.calendar.loader

import android.os.AsyncTask
import com.meldaro.diaries.calendar.CalendarFormDate
import com.meldaro.diaries.calendar.CalendarFormDay
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.helpers.DateFormatter
import java.util.ArrayList

class EventsLoadTask(private val items: List<CalendarFormDate>, private val eventSource: EventSource, private val listener: LoadCallback) : AsyncTask<Void, Void, List<CalendarFormDay>>() {

    override fun doInBackground(vararg params: Void?): List<CalendarFormDay> {

        // The span runs from the start of the first item's day to the end of the last item's day,
        // so items must be non-empty and sorted ascending; an empty list throws here.
        val fromDate = DateFormatter.startOfDay(items[0].date)
        val toDate = DateFormatter.endOfDay(items[items.size - 1].date)
        val events = eventSource.getEventsBetween(fromDate.time, toDate.time)

        val calendarFormDayList = ArrayList<CalendarFormDay>()
        for (calendarFormDate in items) {
            val eventList = ArrayList<Event>()
            for (event in events) {
                // Every event is checked against every date, so the cost is dates times events; an
                // event with a null schedule throws.
                if (DateFormatter.isSameDay(event.schedule!!, calendarFormDate.date)) {
                    eventList.add(event)
                }
            }
            calendarFormDayList.add(CalendarFormDay(calendarFormDate, eventList))
        }

        return calendarFormDayList
    }

    override fun onPostExecute(result: List<CalendarFormDay>) {
        listener.onResult(result)
    }
}
