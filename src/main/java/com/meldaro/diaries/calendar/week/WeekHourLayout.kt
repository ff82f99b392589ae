/*
 * Draws one day's events into a single column of an hour grid inside a RelativeLayout. layoutDay
 * sorts the events into 24 hour slots by the hour of their schedule and then draws each slot that
 * has events. A slot with one or two events gets a label per event, stacked in the top and bottom
 * halves of the hour row; a slot with three or more gets one label showing the count. Each label
 * is placed by margins from the parent's top edge and from columnOffset.
 */
package com.meldaro.diaries.calendar.week

import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import java.util.ArrayList

/**
 * columnOffset is this day's start margin in pixels; every label sits 4 px inside it.
 */
class WeekHourLayout(private val parent: ViewGroup, private val columnOffset: Int) {

    /**
     * Expects one or two events; the first label fills the top half of the hour row and the second
     * the bottom half.
     */
    private fun layoutFewEvents(slot: HourSlot) {
        val event = slot.events[0]
        val textView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_calendar_form_week_hour_event, parent, false) as TextView
        val eventText = event.category?.name
        textView.text = eventText
        val textLayoutParams = textView.layoutParams as RelativeLayout.LayoutParams
        // One eighth of the full display width, less 4 px; e.g. a 1080 px display gives 1080 / 8 -
        // 4 = 131 px.
        textLayoutParams.width = Resources.getSystem().displayMetrics.widthPixels / 8 - 4
        // Half an hour row less 4 px, so two labels fit in one row with a gap between them.
        textLayoutParams.height = parent.resources.getDimensionPixelSize(R.dimen.calendar_form_week_hour) / 2 - 4
        // The top of the hour's row plus 4 px; e.g. a 60 px row at hour 9 gives 60 * 9 + 4 = 544.
        val topMargin = parent.resources.getDimensionPixelSize(R.dimen.calendar_form_week_hour) * slot.hour + 4
        textLayoutParams.topMargin = topMargin
        textLayoutParams.marginStart = columnOffset + 4
        textView.layoutParams = textLayoutParams
        parent.addView(textView)

        if (slot.events.size == 2) {
            val event1 = slot.events[1]
            val textView1 = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_calendar_form_week_hour_event, parent, false) as TextView
            val eventText1 = event1.category?.name
            textView1.text = eventText1
            val textLayoutParams2 = textView1.layoutParams as RelativeLayout.LayoutParams
            textLayoutParams2.width = Resources.getSystem().displayMetrics.widthPixels / 8 - 4
            textLayoutParams2.height = parent.resources.getDimensionPixelSize(R.dimen.calendar_form_week_hour) / 2 - 4
            // The same row moved down by half a row; e.g. a 60 px row at hour 9 gives 540 + 30 + 4
            // = 574.
            val topMargin2 = parent.resources.getDimensionPixelSize(R.dimen.calendar_form_week_hour) * slot.hour +
                    parent.resources.getDimensionPixelSize(R.dimen.calendar_form_week_hour) / 2 + 4
            textLayoutParams2.topMargin = topMargin2
            textLayoutParams2.marginStart = columnOffset + 4
            textView1.layoutParams = textLayoutParams2
            parent.addView(textView1)
        }
    }

    /**
     * Shows only the number of events, in black text with no background, in the top half of the
     * hour row.
     */
    private fun layoutManyEvents(slot: HourSlot) {
        val textView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_calendar_form_week_hour_event, parent, false) as TextView
        textView.text = slot.events.size.toString()
        textView.setTextColor(Color.BLACK)
        textView.background = null
        val textLayoutParams = textView.layoutParams as RelativeLayout.LayoutParams
        textLayoutParams.width = Resources.getSystem().displayMetrics.widthPixels / 8 - 4
        textLayoutParams.height = parent.resources.getDimensionPixelSize(R.dimen.calendar_form_week_hour) / 2 - 4
        val topMargin = parent.resources.getDimensionPixelSize(R.dimen.calendar_form_week_hour) * slot.hour + 4
        textLayoutParams.topMargin = topMargin
        textLayoutParams.marginStart = columnOffset + 4
        textView.layoutParams = textLayoutParams
        parent.addView(textView)
    }

    fun layoutDay(events: List<Event>) {
        val hourSlots = ArrayList<HourSlot>()
        for (hour in 0..23) {
            val hourEvents = ArrayList<Event>()
            for (event in events) {
                // Uses Date.hours, the hour in the default time zone, and ignores minutes, so 9:00
                // and 9:59 share a slot; a null schedule throws.
                if (event.schedule!!.hours == hour) {
                    hourEvents.add(event)
                }
            }
            hourSlots.add(HourSlot(hour, hourEvents))
        }

        // Up to two events in an hour are shown by name, more only as a count
        for (slot in hourSlots) {
            // Empty slots add no view; a slot with 2 events is drawn by name and a slot with 3 is
            // drawn as the label "3".
            when (slot.events.size) {
                0 -> {
                }
                else -> if (slot.events.size < 3) layoutFewEvents(slot) else layoutManyEvents(slot)
            }
        }
    }

    /**
     * Holds an hour from 0 to 23 and the events whose schedule falls in that hour.
     */
    private inner class HourSlot(val hour: Int, val events: MutableList<Event>)
}
