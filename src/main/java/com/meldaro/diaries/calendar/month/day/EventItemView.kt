/*
 * A single event row in a month cell, inflated from its own layout; setupEvent only sets the title
 * text shown by CalendarDayView.
 */
package com.meldaro.diaries.calendar.month.day

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.meldaro.diaries.habitstracker.R
import kotlinx.android.synthetic.main.view_calendar_form_month_day_event.view.*

class EventItemView : FrameLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_form_month_day_event, this, true)
    }

    fun setupEvent(title: String) {
        calendar_form_day_event_title.text = title
    }
}
