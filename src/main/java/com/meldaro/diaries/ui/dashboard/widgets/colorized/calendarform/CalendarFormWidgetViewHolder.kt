/*
 * Binds a CalendarFormWidget to a dashboard card. It sets the title, tints the background from the
 * widget color, inserts a month calendar and wires the configuration and open-calendar buttons.
 * The holder also serves as the calendar's event source and day-selection target. getEventsBetween
 * gathers events in a date range, limited to the widget's category tree. onDaySelected points the
 * shared HistoryAdapter filter at one day and opens the grid. bindWidget must run before either
 * callback, because both read the lateinit widget.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.calendarform

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.meldaro.diaries.R as DiariesR
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.profilefilter.ProfileDateFilter
import com.meldaro.diaries.calendar.loader.EventSource
import com.meldaro.diaries.calendar.month.DaySelectTarget
import com.meldaro.diaries.calendar.month.MonthDays
import com.meldaro.diaries.calendar.month.day.MonthView
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DiaryUtils
import com.meldaro.diaries.helpers.FlavorChecker
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.agenda.CategoryWidget
import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendar.configurator.CalendarConfiguratorFragment
import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendar.period.PeriodType
import com.meldaro.diaries.dashboard.adapter.WidgetViewHolder
import java.util.Calendar
import java.util.Date

class CalendarFormWidgetViewHolder(itemView: View, activity: MainActivity) : WidgetViewHolder(itemView, activity), EventSource, DaySelectTarget {
    /**
     * Assigned in bindWidget, and reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var widget : Widget
    /**
     * Derived from the widget color in bindWidget before addMonthCalendar runs, so the month view
     * gets matching contrast.
     */
    private var isLightColor = false

    private fun addMonthCalendar() {
        val days = MonthDays(0)
        val monthView = MonthView(itemView.context)
        // The holder is passed twice, once as the event source and once as the day-selection
        // target.
        monthView.setup(days, this, this, true, isLightColor)
        val monthCalendarContainer = itemView.findViewById<FrameLayout>(DiariesR.id.widget_calendar_form_calendar_type)
        monthCalendarContainer.addView(monthView)
    }

    override fun bindWidget(widget: Widget) {
        super.bindWidget(widget)
        this.widget = widget

        // First, cleanup
        itemView.findViewById<FrameLayout>(DiariesR.id.widget_calendar_form_calendar_type).removeAllViews()

        // Throws ClassCastException if any other widget type is bound to this holder.
        val calendarWidget = widget as CalendarFormWidget
        val grid = itemView.context.getString(R.string.main_list_calendar)
        val gridType = itemView.context.getString(R.string.widget_list_period_month)
        val categoryId = calendarWidget.category
        val title : String
        // A -1 category gives "Calendar: Month"-style titles; otherwise the category's name is
        // appended after a slash.
        if (categoryId == -1L) {
            title = "$grid: $gridType"
        } else {
            val category = HelperFactory.getHelper().get(Category::class, categoryId)
            title = "$grid: $gridType / ${category?.name}"
        }
        itemView.findViewById<TextView>(DiariesR.id.widget_title).text = title
        // parseColor throws IllegalArgumentException when the stored color string cannot be
        // parsed.
        val backgroundColor = Color.parseColor(calendarWidget.widgetColor)
        isLightColor = ViewUtils.Animations.isLightColor(backgroundColor)
        // In these flavors the tint is applied at full strength. Elsewhere white stays opaque and
        // any other color drops to alpha 50 of 255, so "#FF0000" becomes argb(50, 255, 0, 0).
        if (FlavorChecker.isHabitsOrOctoalarm()) {
            val background = itemView.findViewById<LinearLayout>(DiariesR.id.widget_calendar_form_month_view).background
            background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP)
        } else {
            val color = if (calendarWidget.widgetColor == "#FFFFFF")
                backgroundColor
            else
                Color.argb(50, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor))

            val background = itemView.findViewById<LinearLayout>(DiariesR.id.widget_calendar_form_month_view).background
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        // The calendar is added only after isLightColor is set above, since MonthView.setup reads
        // it.
        when (calendarWidget.type) {
            PeriodType.Week -> addWeekCalendar()
            PeriodType.Month -> addMonthCalendar()
            else -> {
            }
        }

        // The configurator dialog gets this widget and this holder as its update listener.
        itemView.findViewById<ImageView>(DiariesR.id.widget_configuration_menu).setOnClickListener {
            val fragment = CalendarConfiguratorFragment()
            fragment.widget = widget
            fragment.updateWidgetsListener = this
            fragment.show(activity.supportFragmentManager, "com.meldaro.diaries.fragment_dialog")
        }

        itemView.findViewById<Button>(DiariesR.id.widget_calendar_form_open_calendar).setOnClickListener {
            activity.openCalendar()
        }
    }

    /**
     * Merges three sources into one unsorted list without removing duplicates: occurrences of
     * active reminders, events whose reminder is completed, and events without a reminder, all
     * within start to end.
     */
    override fun getEventsBetween(start: Date, end: Date): List<Event> {
        // Prepare filter
        val profileDateFilter = ProfileDateFilter()
        profileDateFilter.enabled = true
        profileDateFilter.startDate = start
        profileDateFilter.endDate = end

        val widget = widget as CategoryWidget
        val categoryId = widget.category

        // The same category-plus-children expansion as CategoryWidget.categories. For -1 no ids
        // are added to the filter.
        if (categoryId != -1L) {
            val categoryIds = mutableListOf(categoryId)
            DiaryUtils.collectChildCategoryIds(HelperFactory.getHelper().categories, categoryIds, categoryId)
            profileDateFilter.selectedIds.addAll(categoryIds)
        }

        val result = ArrayList<Event>()
        // Reminders are looked up for the current profile through the date and category filter.
        val reminders = HelperFactory.getHelper().getActiveReminders(AppPreferences.getCurrentProfile(itemView.context), profileDateFilter)
        for (r in reminders) {
            // Each reminder expands into its own occurrences between start and end.
            val occurrences = r.events(start, end, upcoming = true, deferred = true)
            result.addAll(occurrences)
        }
        // get events with completed reminder
        val timedEvents = HelperFactory.getHelper().getUpcomingEventsWithCompletedReminder(profileDateFilter, start, end)
        result.addAll(timedEvents)

        // get events without reminder
        val occasionEvents = HelperFactory.getHelper().getUpcomingEventsWithoutReminder(profileDateFilter, start, end)
        result.addAll(occasionEvents)
        return result
    }

    override fun onDaySelected(date: Date) {
        // 1. Change HistoryAdapter.filter
        val c = Calendar.getInstance()
        c.time = date

        // HistoryAdapter.filter is shared static state, so these changes decide what the grid
        // opened below shows.
        HistoryAdapter.filter.enabled = true
        HistoryAdapter.filter.completed = true

        // Both lines mutate the same Calendar, and getTime returns a separate Date. So the start
        // is captured before the end-of-day change: a date at 14:30 yields that day's start, then
        // its end.
        HistoryAdapter.filter.startDate = c.apply { DateFormatter.setStartOfDay(this) }.time
        HistoryAdapter.filter.endDate = c.apply { DateFormatter.setEndOfDay(this) }.time

        // Clearing the ids drops any earlier category selection for the grid.
        HistoryAdapter.filter.selectedIds.clear()

        HistoryAdapter.filter.profileIds.clear()
        // A current profile of -1 adds every profile's id; otherwise only the current profile is
        // added.
        if (AppPreferences.getCurrentProfile(itemView.context) == -1L) {
            HistoryAdapter.filter.profileIds.addAll(HelperFactory.getHelper().profiles.map { t -> t.id })
        } else {
            HistoryAdapter.filter.profileIds.add(AppPreferences.getCurrentProfile(itemView.context, true))
        }

        // 2. Open grid
        val data = Bundle()
        // Passes a back_to_main_fragment flag to the grid and adds it to the back stack.
        data.putBoolean("back_to_main_fragment", true)
        activity.openGrid(arguments = data, addToBackStack = true)
    }

    private fun addWeekCalendar() {

    }
}
