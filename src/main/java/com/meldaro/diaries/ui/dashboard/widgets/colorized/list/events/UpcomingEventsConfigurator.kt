/*
 * Sets up the list-settings dialog for event widgets. It uses the shared configurator layout and
 * always offers category and limit choices, but offers period choice only when the bound widget's
 * events type is Upcoming.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.list.events

import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.configurator.WidgetListConfigurator
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.EventsWidgetData as EventsWidget
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.status.EventsType

class UpcomingEventsConfigurator : WidgetListConfigurator<Event>() {

    public override fun getLayoutId(): Int {
        return R.layout.dialog_widget_list_configurator
    }

    // Periods can only be chosen for the upcoming events list
    override fun hasPeriods(): Boolean {
        // The widget must be events widget data or the cast throws; enum constants are singletons,
        // so identity comparison is enough.
        return (widget as EventsWidget).eventsType === EventsType.Upcoming
    }

    override fun hasCategories(): Boolean {
        return true
    }

    override fun hasLimits(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
