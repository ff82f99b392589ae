/*
 * Builds the view holder for a dashboard widget view type by inflating that type's layout and
 * wrapping it in the matching holder class. The view type id is turned back into a WidgetType.
 */
package com.meldaro.diaries.dashboard.factory

import android.view.LayoutInflater
import android.view.ViewGroup
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.dashboard.adapter.WidgetViewHolder
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType
import com.meldaro.diaries.ui.dashboard.widgets.addbutton.AddButtonViewHolder
import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendarform.CalendarFormWidgetViewHolder
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.sections.WidgetEventsViewHolder
import com.meldaro.diaries.ui.dashboard.widgets.colorized.list.notes.adapter.NotesWidgetViewHolder

object WidgetViewHolderFactory {

  fun createHolder(
    parent: ViewGroup,
    viewTypeId: Int,
    activity: MainActivity,
    eventListener: EventActionListener
  ): WidgetViewHolder =
    when (WidgetType.fromId(viewTypeId)) {
      WidgetType.Events -> createEventsHolder(parent, activity, eventListener)
      WidgetType.Notes -> createNotesHolder(parent, activity)
      WidgetType.CalendarForm -> createCalendarFormHolder(parent, activity)
      else -> createButtonAddHolder(parent, activity)
    }

  private fun createButtonAddHolder(
    parent: ViewGroup,
    activity: MainActivity
  ): AddButtonViewHolder {
    // Inflated with the parent for layout params but not attached, since RecyclerView attaches
    // holder views itself; the other creators do the same.
    val view = LayoutInflater.from(parent.context).inflate(WidgetType.ButtonAdd.layoutResId, parent, false)
    return AddButtonViewHolder(view, activity)
  }

  private fun createCalendarFormHolder(
    parent: ViewGroup,
    activity: MainActivity
  ): CalendarFormWidgetViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(WidgetType.CalendarForm.layoutResId, parent, false)
    return CalendarFormWidgetViewHolder(view, activity)
  }

  private fun createEventsHolder(
    parent: ViewGroup,
    activity: MainActivity,
    eventListener: EventActionListener
  ): WidgetEventsViewHolder {
    // Only this holder is given eventListener, which the adapter passes through from its
    // constructor.
    val view = LayoutInflater.from(parent.context).inflate(WidgetType.Events.layoutResId, parent, false)
    return WidgetEventsViewHolder(view, activity, eventListener)
  }

  private fun createNotesHolder(
    parent: ViewGroup,
    activity: MainActivity
  ): NotesWidgetViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(WidgetType.Notes.layoutResId, parent, false)
    return NotesWidgetViewHolder(view, activity)
  }
}
