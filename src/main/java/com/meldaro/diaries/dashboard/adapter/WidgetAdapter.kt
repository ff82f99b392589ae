/*
 * Shows the dashboard's widgets in a RecyclerView and keeps their order in step with drag moves.
 * Each widget's type id serves as the view type, and WidgetViewHolderFactory turns it back into a
 * holder. During a drag, canMoveItem reorders the list and the widgets' position fields one step
 * at a time. onItemMoved then saves every widget in the moved range. The refresh methods rebind
 * chosen widgets without reloading the list.
 */
package com.meldaro.diaries.dashboard.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.dashboard.factory.WidgetViewHolderFactory
import com.meldaro.diaries.ui.lists.TasksListFragment
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.EventsWidgetData as WidgetEvents
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.status.EventsType
import java.util.Collections

class WidgetAdapter(
  private val activity: MainActivity,
  private val eventListener: EventActionListener
) : RecyclerView.Adapter<WidgetViewHolder>(), TasksListFragment.OnItemMoveListener {

  /**
   * This is the adapter's own copy of the data. Most refresh methods use a widget's position field
   * minus one as its adapter index, so position is expected to run one ahead of the index.
   */
  private val widgets = ArrayList<Widget>()

  override fun getItemCount() =
    widgets.size

  /**
   * Throws if a widget has no type.
   */
  override fun getItemViewType(position: Int) =
    widgets[position].widgetType!!.id

  override fun onCreateViewHolder(parent: ViewGroup, typeId: Int) =
    WidgetViewHolderFactory.createHolder(parent, typeId, activity, eventListener)

  override fun onBindViewHolder(holder: WidgetViewHolder, position: Int) {
    holder.bindWidget(widgets[position])
  }

  /**
   * Saves both ends and everything between, since each of those widgets had its position shifted.
   * For example, a move from 4 to 1 saves indices 1 through 4.
   */
  override fun onItemMoved(from: Int, to: Int) {
    val minPosition = from.coerceAtMost(to)
    val maxPosition = from.coerceAtLeast(to)
    for (widget in widgets.subList(minPosition, maxPosition + 1)) {
      HelperFactory.getHelper().saveWidget(widget)
    }
  }

  /**
   * Performs the move as well as allowing it. The item is swapped one step at a time toward to,
   * and each swap shifts the two position fields by one in opposite directions. For example, from
   * 1 to 3 the item ends two positions later, and the two widgets it passes each drop by one.
   */
  override fun canMoveItem(from: Int, to: Int): Boolean {
    if (from == to) {
      return false
    }
    // No widget may be dropped into the last slot.
    if (to == widgets.size - 1) {
      return false
    }
    if (from < to) {
      for (i in from until to) {
        widgets[i].position += 1
        widgets[i + 1].position -= 1
        Collections.swap(widgets, i, i + 1)
      }
    } else if (from >= to + 1) {
      for (i in from downTo to + 1) {
        widgets[i].position -= 1
        widgets[i - 1].position += 1
        Collections.swap(widgets, i, i - 1)
      }
    }
    notifyItemMoved(from, to)
    return true
  }

  fun setWidgets(data: List<Widget>) {
    widgets.clear()
    widgets.addAll(data)
    notifyDataSetChanged()
  }

  fun refreshCalendarWidgets() {
    for (widget in widgets) {
      if (widget.widgetType == WidgetType.CalendarForm) {
        notifyItemChanged(widget.position - 1)
      }
    }
  }

  fun refreshEventsWidgets(eventsType: EventsType) {
    for (widget in widgets) {
      if (widget.widgetType == WidgetType.Events) {
        // The cast expects every Events widget to be a WidgetEvents. Calendar widgets are rebound
        // whatever the type.
        val eventsWidget = widget as WidgetEvents
        if (eventsWidget.eventsType == eventsType) {
          notifyItemChanged(widget.position - 1)
        }
      } else if (widget.widgetType == WidgetType.CalendarForm) {
        notifyItemChanged(widget.position - 1)
      }
    }
  }

  /**
   * Unlike the other refresh methods, this uses the list index rather than position minus one.
   */
  fun refreshEventsOfTypes(eventsTypes: List<EventsType>) {
    val needRefreshWidgetsIndexes = ArrayList<Int>()
    for (i in widgets.indices) {
      val widget = widgets[i]
      if (widget.widgetType == WidgetType.Events) {
        val eventsWidget = widget as WidgetEvents
        if (eventsTypes.contains(eventsWidget.eventsType)) {
          needRefreshWidgetsIndexes.add(i)
        }
      }
    }
    for (index in needRefreshWidgetsIndexes) {
      notifyItemChanged(index)
    }
  }
}
