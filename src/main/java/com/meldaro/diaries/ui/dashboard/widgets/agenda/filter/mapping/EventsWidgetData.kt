/*
 * Defines a dashboard agenda widget that lists events of one kind: upcoming, missed, completed or
 * undated tasks. The kind is saved into the widget's JSON as the EventsType name, next to the base
 * class's parameters, and restored from it. The title combines the kind's string with the category
 * name and, for upcoming widgets, the period title. getDataLoader returns an AsyncTask that picks
 * a query by eventsType off the main thread, limits it to the base class's size, and passes the
 * result to the listener on the main thread. eventsType must be set before getWidgetTitle is
 * called, since that method dereferences it with !!.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.profilefilter.ProfileDateFilter
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType as WidgetDataType
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.DataListWidget
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.status.EventsType
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetListPeriod
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.listeners.ItemsChangedListener
import java.util.Calendar
import org.json.JSONObject

class EventsWidgetData(content: String? = null) :
    DataListWidget<Event>(content, WidgetDataType.Events) {

    companion object {
        /**
         * JSON key under which the EventsType name is saved and read back.
         */
        private const val DATA_EVENTS_TYPE_KEY = "events_type"
    }

    internal var eventsType: EventsType? = null

    override fun initializeCustomParameters(dataObject: JSONObject) {
        super.initializeCustomParameters(dataObject)
        // getString throws JSONException when the key is absent, and valueOf throws
        // IllegalArgumentException for a name that is not an EventsType constant.
        val typeName = dataObject.getString(DATA_EVENTS_TYPE_KEY)
        eventsType = EventsType.valueOf(typeName)
    }

    override fun addCustomParameters(dataObject: JSONObject) {
        super.addCustomParameters(dataObject)
        dataObject.put(DATA_EVENTS_TYPE_KEY, eventsType.toString())
    }

    /**
     * Only upcoming widgets use widgetDataListPeriod; the other kinds have no date window.
     */
    override fun isPeriodAllowed(): Boolean {
        return eventsType == EventsType.Upcoming
    }

    override fun getWidgetTitle(context: Context, compact: Boolean): String {
        var categoryName: String? = null
        val categoryId = category
        // -1 means no category is chosen; a category id with no stored row also leaves
        // categoryName null, so no category appears in the title.
        if (categoryId != -1L) {
            val category = HelperFactory.helper.get(Category::class, categoryId)
            if (category != null) {
                categoryName = category.name
            }
        }
        var title = context.getString(eventsType!!.titleRes)
        // Example: for Upcoming, not compact, category "Work" and period "Week", the title is
        // "<kind title>: Work / Week"; when compact, only the kind title is returned.
        when (eventsType) {
            EventsType.Upcoming -> {
                val period = widgetDataListPeriod!!.titleFor(context)
                if (!compact) {
                    title = if (categoryName == null) {
                        String.format("%s / %s", title, period)
                    } else {
                        String.format("%s: %s / %s", title, categoryName, period)

                    }
                }
                return title
            }
            else -> {
            }
        }
        // Non-upcoming kinds append the category only in the full-size title, giving "<kind
        // title>: Work".
        if (categoryName != null && !compact) {
            title = String.format("%s: %s", title, categoryName)
        }
        return title
    }

    override fun getDataLoader(context: Context, listener: ItemsChangedListener<Event>):
            AsyncTask<Void, List<Event>, List<Event>> {
        // The anonymous task keeps references to context and listener, so the static-leak lint
        // warning is suppressed.
        return (@SuppressLint("StaticFieldLeak")
        object : AsyncTask<Void, List<Event>, List<Event>>() {

            // Merges reminder occurrences inside the period window with upcoming events that have
            // no reminder or a completed reminder, sorts them by schedule, and keeps at most
            // count.
            private fun upcomingEvents(count: Long): List<Event> {
                var events: MutableList<Event> = ArrayList()
                val profileFilter = ProfileDateFilter()
                val profileId = AppPreferences.getCurrentProfile(context)
                // With no current profile (-1) the filter's profile list is emptied; otherwise it
                // holds only the current profile.
                if (profileId == -1L) {
                    profileFilter.profileIds.clear()
                } else {
                    profileFilter.profileIds = arrayListOf(profileId)
                }
                // Selected categories narrow the filter; an empty list adds no category
                // restriction.
                if (!categories.isEmpty()) {
                    profileFilter.selectedIds.addAll(categories)
                }
                val reminders = HelperFactory.helper.getActiveReminders(
                        AppPreferences.getCurrentProfile(context), profileFilter)
                for (reminder in reminders) {
                    // The window is rebuilt for each reminder: start of today to end of today,
                    // then moved by the period. Example: Week gives today 00:00 to the end of the
                    // same weekday next week, and Tomorrow moves both ends one day ahead. Today
                    // and a null period keep the window to today only.
                    val dateStart = Calendar.getInstance()
                    DateFormatter.setStartOfDay(dateStart)
                    val dateEnd = Calendar.getInstance()
                    DateFormatter.setToEndOfDay(dateEnd)
                    when (widgetDataListPeriod) {
                        WidgetListPeriod.Tomorrow -> {
                            dateStart.add(Calendar.DAY_OF_WEEK, 1)
                            dateEnd.add(Calendar.DAY_OF_WEEK, 1)
                        }
                        WidgetListPeriod.Week -> {
                            dateEnd.add(Calendar.WEEK_OF_MONTH, 1)
                        }
                        WidgetListPeriod.TwoWeeks -> {
                            dateEnd.add(Calendar.WEEK_OF_MONTH, 2)
                        }
                        WidgetListPeriod.Month -> {
                            dateEnd.add(Calendar.MONTH, 1)
                        }
                        WidgetListPeriod.Year -> {
                            dateEnd.add(Calendar.YEAR, 1)
                        }
                        else -> {
                        }
                    }
                    // Each reminder yields at most count occurrences, so before truncation the
                    // merged list can hold more than count items.
                    val upcomingEvents = reminder.events(dateStart.time, dateEnd.time,
                            count.toInt(), true, true)
                    events.addAll(upcomingEvents)
                }
                events.addAll(HelperFactory.helper.getUpcomingEventsWithoutReminder(profileFilter))
                events.addAll(HelperFactory.helper
                        .getUpcomingEventsWithCompletedReminder(profileFilter))

                // Sorts in place by ascending schedule, so the truncation below keeps the earliest
                // events.
                events.sortWith(UpcomingComparator)
                if (!events.isEmpty()) {
                    events.sortedWith(ScheduleComparator)
                    // Example: count 5 with 8 merged events keeps the first 5. subList returns a
                    // view backed by the sorted list.
                    if (events.size >= count) {
                        events = events.subList(0, count.toInt())
                    }
                }
                return events
            }

            // The missed, completed and undated queries pass the profile, limit and categories to
            // the helper, which applies them.
            private fun missedEvents(count: Long): List<Event> {
                return HelperFactory.helper.getMissedEvents(
                        AppPreferences.getCurrentProfile(context), count, categories)
            }

            // Completed results are re-sorted by their completed value, lowest first.
            private fun completedEvents(count: Long): List<Event> {
                return HelperFactory.helper
                        .getCompletedEventsForProfile(AppPreferences.getCurrentProfile(context), count, categories)
                        .sortedWith(CompletedComparator<Event>())
            }

            private fun eventsWithoutDate(count: Long): List<Event> {
                return HelperFactory.helper
                        .getEventsWithoutDate(AppPreferences.getCurrentProfile(context), count, categories)
            }

            // size comes from the base class and is the widget's item limit. A null eventsType
            // falls through to the completed list.
            override fun doInBackground(vararg voids: Void): List<Event>? {
                val count = size

                return when (eventsType) {
                    EventsType.Upcoming -> {
                        upcomingEvents(count)
                    }
                    EventsType.Missed -> {
                        missedEvents(count)
                    }
                    EventsType.Completed -> {
                        completedEvents(count)
                    }
                    EventsType.Tasks -> {
                        eventsWithoutDate(count)
                    }
                    else -> {
                        completedEvents(count)
                    }
                }
            }

            // Runs on the main thread after doInBackground and hands the list to the listener.
            override fun onPostExecute(events: List<Event>?) {
                listener.onItemsChanged(events!!)
            }
        })
    }
}
