/*
 * Shows one month as a seven-column grid: a row of weekday headers followed by 42 day cells. setup
 * must run first, since it fills the lateinit fields read by title and addDay. It builds the
 * headers synchronously and starts a background EventsLoadTask over the grid dates. That task
 * hands the days back through onResult, which adds one CalendarDayView per day and swaps the
 * progress indicator for the grid.
 */
package com.meldaro.diaries.calendar.month.day

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import com.meldaro.diaries.calendar.CalendarFormDay
import com.meldaro.diaries.calendar.loader.EventSource
import com.meldaro.diaries.calendar.loader.EventsLoadTask
import com.meldaro.diaries.calendar.month.CalendarDayView
import com.meldaro.diaries.calendar.month.DaySelectTarget
import com.meldaro.diaries.calendar.month.MonthDays
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.logic.calendar.pager.CalendarPage
import kotlinx.android.synthetic.main.view_calendar_form_month.view.*
import java.util.Calendar
import java.util.Collections

class MonthView(context: Context): FrameLayout(context), CalendarPage {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_form_month, this, true)
    }

    private lateinit var calendarFormMonth: MonthDays
    private lateinit var daySelectTarget: DaySelectTarget
    /**
     * Passed on to every day cell; MonthPagerAdapter leaves both at their false defaults.
     */
    private var firstSlotReserved = false
    private var lastSlotReserved = false

    private fun addDay(day: CalendarFormDay) {
        val dayView = CalendarDayView(context)
        dayView.bind(day, daySelectTarget, firstSlotReserved, lastSlotReserved)
        calendar_form_month_grid.addView(dayView, createDayParams())
    }

    override val title: String get() {
        return calendarFormMonth.formatMonthYear()
    }

    private fun addHeader(title: String) {
        val headerView = MonthHeaderView(context)
        headerView.bind(title)
        calendar_form_month_grid.addView(headerView, createHeaderParams())
    }

    private fun configureGrid() {
        // Seven rows hold the header row plus the six weeks produced by MonthDays.buildDays.
        calendar_form_month_grid.columnCount = 7
        calendar_form_month_grid.rowCount = 7
    }

    /**
     * Zero size with weight 1 in both directions makes all day cells share the grid space equally
     * instead of sizing to their content.
     */
    private fun createDayParams(): GridLayout.LayoutParams {
        val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
        val rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
        return GridLayout.LayoutParams(rowSpec, columnSpec).also {
            it.height = 0
            it.width = 0
        }
    }

    private fun createHeaderParams(): GridLayout.LayoutParams {
        // Weight 0 keeps the header row at its natural height so the day rows take the rest;
        // margins are in pixels.
        val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 0f)
        val rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 0f)
        return GridLayout.LayoutParams(rowSpec, columnSpec).also {
            it.topMargin = 16
            it.bottomMargin = 32
        }
    }

    private fun addHeaders() {
        val weekNames = context.resources.getStringArray(R.array.days).toMutableList()
        val calendar = Calendar.getInstance()
        // Weeks starting on Sunday move the last day name to the front
        if(calendar.firstDayOfWeek == Calendar.SUNDAY) {
            Collections.rotate(weekNames, 1)
        }
        // Headers are added before any day, so grid auto-placement puts them in the first row.
        for(name in weekNames) {
            addHeader(name)
        }
    }

    override fun onResult(items: List<CalendarFormDay>) {
        // Cells are placed in list order, so items must keep the week-by-week order of buildDays
        // to land under the right weekday.
        for(item in items) {
            addDay(item)
        }
        calendar_form_month_load_progress.visibility = View.GONE
        calendar_form_month_grid.visibility = View.VISIBLE
    }

    override val view: View get() {
        return this
    }

    fun setup(calendarFormMonth: MonthDays, eventSource: EventSource, daySelectTarget: DaySelectTarget, firstSlotReserved: Boolean = false, lastSlotReserved: Boolean = false) {
        this.calendarFormMonth = calendarFormMonth
        this.daySelectTarget = daySelectTarget
        this.firstSlotReserved = firstSlotReserved
        this.lastSlotReserved = lastSlotReserved
        configureGrid()
        addHeaders()

        AppUtils.executeInBackground(EventsLoadTask(calendarFormMonth.buildDays(), eventSource, this))
    }
}
