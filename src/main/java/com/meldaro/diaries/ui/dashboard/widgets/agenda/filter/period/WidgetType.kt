/*
 * Lists the kinds of widget that can be added to the dashboard, each with a title and an icon
 * resource. showDialog creates the configurator fragment and a new widget object that match a
 * kind, links them, attaches the update listener and shows the configurator as a dialog. The four
 * event kinds share one configurator and differ only in the EventsType set on their
 * EventsWidgetData.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period

import androidx.appcompat.app.AppCompatActivity
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.dashboard.widgets.agenda.CategoryWidget
import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendarform.CalendarFormWidget
import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendar.configurator.CalendarConfiguratorFragment
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.UpdateWidgetsListener
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.WidgetConfiguratorFragment
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.EventsWidgetData
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.events.UpcomingEventsConfigurator
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.status.EventsType
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.notes.NotesWidget
import com.meldaro.diaries.ui.dashboard.widgets.listconfig.NoteListConfigurator

enum class WidgetType(val titleResId: Int, val iconResId: Int) {
    UpcomingEvents(R.string.widget_title_upcoming_events, R.drawable.ic_widget_image_upcoming_events),
    MissedEvents(R.string.widget_title_missed_events, R.drawable.ic_widget_image_missed_events),
    Tasks(R.string.widget_title_tasks, R.drawable.format_list_checkbox),
    CompletedEvents(R.string.widget_title_completed_events, R.drawable.ic_widget_image_completed_events),
    Notes(R.string.widget_title_notes, R.drawable.ic_note),
    CalendarForm(R.string.main_list_calendar, R.drawable.icon_calendar);

    companion object {
        fun showDialog(type: WidgetType,
                       activity: AppCompatActivity,
                       listener: UpdateWidgetsListener) {
            val config: WidgetConfiguratorFragment
            val widget: CategoryWidget
            // Notes and CalendarForm have their own configurator and widget classes; every other
            // kind is an events widget.
            when (type) {
                Notes -> {
                    config = NoteListConfigurator()
                    widget = NotesWidget()
                }
                CalendarForm -> {
                    config = CalendarConfiguratorFragment()
                    widget = CalendarFormWidget()
                }
                else -> {
                    config = UpcomingEventsConfigurator()
                    val eventsWidget = EventsWidgetData()
                    widget = eventsWidget
                    // Only CompletedEvents reaches the else branch. Upcoming widgets start with
                    // the Week period because getWidgetTitle dereferences widgetDataListPeriod
                    // with !! for that kind.
                    eventsWidget.eventsType = when (type) {
                        UpcomingEvents -> {
                            eventsWidget.widgetDataListPeriod = WidgetListPeriod.Week
                            EventsType.Upcoming
                        }
                        MissedEvents -> EventsType.Missed
                        Tasks -> EventsType.Tasks
                        else -> EventsType.Completed
                    }
                }
            }
            // The widget and listener are attached before show, so the configurator has both when
            // it is displayed.
            config.widget = widget
            config.updateWidgetsListener = listener
            // The tag identifies this dialog within the activity's fragment manager.
            config.show(activity.supportFragmentManager, "com.meldaro.diaries.fragment_dialog")
        }
    }
}
