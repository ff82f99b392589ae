/*
 * Keeps its own copy of a widget's events and shows each one in an EventViewHolder inflated from
 * item_event. Each holder gets the shared listener and a flag that is true when the selected
 * profile id is -1. setEvents replaces the whole list and redraws it.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.sections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.reminders.viewholder.EventViewHolder
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences

/**
 * Adapter for the events shown in a list widget.
 */
internal class WidgetEventsAdapter(private val listener: EventActionListener) : RecyclerView.Adapter<EventViewHolder>() {

    /**
     * The adapter owns this list. setEvents copies the caller's events into it, so later changes
     * to the caller's list do not show here.
     */
    private val eventsInWidget = ArrayList<Event>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_event, parent, false)
        // -1 stands for all profiles being selected
        return EventViewHolder(view, listener, true, AppPreferences.getSelectedProfileId(parent.context) == -1L, true)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(eventsInWidget[position])
    }

    override fun getItemCount(): Int {
        return eventsInWidget.size
    }

    /**
     * The list is cleared before adding, so a second call replaces the events instead of
     * appending. notifyDataSetChanged is needed because the contents change in place with no
     * per-item notices.
     */
    fun setEvents(events: List<Event>) {
        eventsInWidget.clear()
        eventsInWidget.addAll(events)
        notifyDataSetChanged()
    }
}
