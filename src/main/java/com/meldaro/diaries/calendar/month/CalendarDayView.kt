/*
 * Renders one cell of the month grid: the day number, today's highlight, muted styling for days
 * outside the shown month, and a column of event titles capped by a resource limit. MonthView
 * creates one per day and calls bind once with the day and the reserved-slot flags. bind only
 * appends child views, so a second call on the same instance would add the event rows again. A
 * click anywhere on the cell reports the day's date to the DaySelectTarget.
 */
package com.meldaro.diaries.calendar.month

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meldaro.diaries.calendar.CalendarFormDay
import com.meldaro.diaries.calendar.month.day.EventItemView
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import kotlinx.android.synthetic.main.view_calendar_form_month_day.view.*
import java.util.Calendar
import java.util.Date

class CalendarDayView : LinearLayout {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_form_month_day, this, true)
    }

    fun bind(day: CalendarFormDay, target: DaySelectTarget, firstSlotReserved: Boolean, lastSlotReserved: Boolean) {
        // Uses a default-zone, default-locale Calendar, the same kind MonthDays builds the grid
        // with.
        calendar_form_month_day_title.text = dayOfMonth(day.date.date).toString()

        if(day.date.currentDay) {
            val todayBackground = ContextCompat.getDrawable(context, R.drawable.ic_dot)!!
            todayBackground.setColorFilter(ContextCompat.getColor(context, R.color.calendar_form_month_today), PorterDuff.Mode.SRC_ATOP)
            calendar_form_month_day_title.background = todayBackground
            calendar_form_month_day_title.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        // Excludes today so that a today cell from an adjacent month keeps the white text set
        // above.
        if(!day.date.currentMonth && !day.date.currentDay) {
            calendar_form_month_day_title.setTextColor(ContextCompat.getColor(context, R.color.icon_gray_light))
        }

        if(lastSlotReserved) {
            calendar_form_month_separator.background.setTint(ContextCompat.getColor(context, R.color.text_gray_light))
        }

        // Example: a limit of 4 with firstSlotReserved leaves 3 slots; 5 events then show the
        // first 2 titles plus the more indicator, while 3 events show all 3.
        var availableSlots = context.resources.getInteger(R.integer.calendar_form_month_day_events_limit)
        if(firstSlotReserved) {
            availableSlots--
        }
        if(day.events.size > availableSlots) {
            // One slot is taken by the "more" indicator
            for(event in day.events.subList(0, availableSlots - 1)) {
                addEvent(event)
            }
            addMoreIndicator()
        } else {
            for(event in day.events) {
                addEvent(event)
            }
        }
        setOnClickListener(DayClickListener(target, day))
    }

    /**
     * As a nested, non-inner class it holds no reference to the CalendarDayView, only the target
     * and the day.
     */
    private class DayClickListener(private val target: DaySelectTarget, private val day: CalendarFormDay): View.OnClickListener {
        override fun onClick(v: View) {
            target.onDaySelected(day.date.date)
        }
    }

    private fun dayOfMonth(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    private fun addMoreIndicator() {
        val moreView = TextView(context)
        moreView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT).also {
            it.weight = 1f
        }
        moreView.text = context.getString(R.string.calendar_form_month_more)
        moreView.setTextColor(Color.BLACK)
        // Padding values here are raw pixels, while the text size below is in sp from an integer
        // resource.
        moreView.setPadding(8, 0, 0, 0)
        moreView.gravity = Gravity.BOTTOM
        moreView.textAlignment = TEXT_ALIGNMENT_GRAVITY
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.resources.getInteger(R.integer.calendar_form_month_day_more_dots_size).toFloat())
        calendar_form_month_day_events.addView(moreView)
    }

    private fun addEvent(event: Event) {
        // Each event becomes an inflated row showing only its title; no other Event field is read
        // here.
        val dayEventView = EventItemView(context)
        dayEventView.setupEvent(event.title)
        calendar_form_month_day_events.addView(dayEventView)
    }
}
