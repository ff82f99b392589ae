/*
 * Binds an events widget on the dashboard. bindWidget attaches a WidgetEventsAdapter to the inner
 * list, then runs the widget's data loader through AppUtils.executeInBackground. The loader
 * reports back through onItemsChanged, which fills the adapter and hides the progress indicator.
 * The widget's eventsType chooses the empty-state image and text and what the "show more" action
 * does. For Completed, Missed and Upcoming, that action writes the shared HistoryAdapter.filter
 * and opens history. For Tasks, it opens the tasks list. The menu opens an
 * UpcomingEventsConfigurator for the same widget.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.sections

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldaro.diaries.R.id
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.ui.lists.TasksListFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.DataListViewHolder
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.EventsWidgetData as WidgetEvents
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.events.UpcomingEventsConfigurator
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.status.EventsType
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.listeners.ItemsChangedListener
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport
import java.util.Calendar
import java.util.Date

internal class WidgetEventsViewHolder(view: View, activity: MainActivity, private val listener: EventActionListener) : DataListViewHolder(view, activity), ItemsChangedListener<Event> {

    /**
     * The adapter must be attached before loadEvents runs, because onItemsChanged casts the list's
     * adapter to WidgetEventsAdapter when results arrive.
     */
    private fun setupList() {
        itemView.findViewById<RecyclerViewEmptySupport>(id.list_in_widget).layoutManager = LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerViewEmptySupport>(id.list_in_widget).adapter = WidgetEventsAdapter(listener)
        itemView.findViewById<RecyclerViewEmptySupport>(id.list_in_widget).visibility = View.VISIBLE
        loadEvents(getWidget() as WidgetEvents)
    }

    /**
     * The loader is given this holder as its ItemsChangedListener, so its results come back
     * through onItemsChanged.
     */
    private fun loadEvents(eventsData: WidgetEvents) {
        AppUtils.executeInBackground(eventsData.getDataLoader(itemView.context, this))
    }

    /**
     * HistoryAdapter.filter is reached statically, not through this holder. Every call overwrites
     * both show flags and both dates, clears the category ids and rebuilds the profile ids before
     * activity.openHistory() runs, so no values from an earlier call carry over.
     */
    private fun updateFilter(past: Boolean, future: Boolean, fromDate: Date?, toDate: Date?) {
        HistoryAdapter.filter.setShowPast(past)
        HistoryAdapter.filter.setShowFuture(future)
        HistoryAdapter.filter.setFromDate(fromDate)
        HistoryAdapter.filter.setToDate(toDate)
        HistoryAdapter.filter.getCategoryIds().clear()

        // The profile ids are cleared first, so switching between one profile and all profiles
        // leaves no stale ids behind.
        HistoryAdapter.filter.getProfileIds().clear()
        // -1 stands for all profiles being selected
        if (AppPreferences.getSelectedProfileId(itemView.context) == -1L) {
            HistoryAdapter.filter.getProfileIds().addAll(HelperFactory.getHelper().profiles.map { it.id })
        } else {
            HistoryAdapter.filter.getProfileIds().add(AppPreferences.getActiveProfileId(itemView.context, true))
        }

        activity.openHistory()
    }

    /**
     * The loader started in loadEvents calls this. The list goes to the adapter, which copies it,
     * and the progress indicator is hidden afterwards.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onItemsChanged(items: List<Event>?) {
        (itemView.findViewById<RecyclerViewEmptySupport>(id.list_in_widget).adapter as WidgetEventsAdapter).setEvents(items as List<Event>)

        hideProgress()
    }

    /**
     * setupList casts getWidget() to WidgetEvents, so it has to run after super.bindWidget.
     */
    override fun bindWidget(widget: Widget) {
        super.bindWidget(widget)
        setupList()
    }

    @DrawableRes
    override fun getEmptyImageResId(): Int {
        // The reminders image is the default and only Upcoming swaps in the main-list image. For
        // example, Missed, Completed and Tasks all keep empty_list_reminders.
        var imgResId = R.drawable.empty_list_reminders
        val data = getWidget() as WidgetEvents
        when (data.eventsType) {
            EventsType.Upcoming -> imgResId = R.drawable.empty_list_main
            else -> {}
        }
        return imgResId
    }

    @StringRes
    override fun getEmptyTextResId(): Int {
        // Tasks always gets its own text. Other types get a type-specific "no events" text only
        // when the widget's category has active reminders, and the general main-list text
        // otherwise. For example, Completed with 0 active reminders gives main_list_empty, and
        // with 3 gives widget_list_no_completed_events.
        val eventsType = (getWidget() as WidgetEvents).eventsType

        return if (eventsType === EventsType.Tasks) {
            R.string.tasks_list_empty
        } else if (HelperFactory.getHelper().getActiveRemindersCount(getWidget().category) > 0) {
            when (eventsType) {
                EventsType.Missed -> R.string.widget_list_no_missed_events
                EventsType.Upcoming -> R.string.widget_list_no_upcoming_events
                else -> R.string.widget_list_no_completed_events
            }
        } else {
            R.string.main_list_empty
        }
    }

    override fun getFirstActionText(): String =
        itemView.context.getString(R.string.widget_button_show_more)

    /**
     * Completed shows past events with no date bounds. Tasks skips the filter and opens
     * TasksListFragment under the tasks navigation item, with the selected profile id. Any other
     * type does nothing on click.
     */
    override fun getFirstActionListener(): View.OnClickListener {
        return View.OnClickListener {
            when ((getWidget() as WidgetEvents).eventsType) {
                EventsType.Completed -> updateFilter(true, false, null, null)
                // Missed shows past events up to the missed cutoff that DateFormatter.prepareMissedEnd
                // sets on the current time.
                EventsType.Missed -> {
                    val endCal = Calendar.getInstance()
                    DateFormatter.prepareMissedEnd(endCal)
                    updateFilter(true, false, null, endCal.time)
                }
                // Upcoming shows future events from the start that DateFormatter.prepareUpcomingStart
                // sets, with no end date.
                EventsType.Upcoming -> {
                    val startCal = Calendar.getInstance()
                    DateFormatter.prepareUpcomingStart(startCal)
                    updateFilter(false, true, startCal.time, null)
                }
                EventsType.Tasks -> activity.openFragment(TasksListFragment(), 2, R.id.navigation_tasks, AppPreferences.getSelectedProfileId(itemView.context))
                else -> {}
            }
        }
    }

    /**
     * This widget always shows the action button and the support line.
     */
    override fun hasFirstAction(): Boolean {
        return true
    }

    override fun hasSupportLine(): Boolean {
        return true
    }

    /**
     * Each click builds a new configurator and hands it this holder's widget object.
     */
    override fun getMenuClickListener(): View.OnClickListener {
        return View.OnClickListener {
            val configurator = UpcomingEventsConfigurator()
            configurator.widget = getWidget() as WidgetEvents
            // The configurator reports changes back through this holder's onWidgetsUpdated.
            configurator.updateWidgetsListener = this@WidgetEventsViewHolder
            configurator.show(activity.supportFragmentManager, "com.meldaro.diaries.fragment_dialog")
        }
    }
}
