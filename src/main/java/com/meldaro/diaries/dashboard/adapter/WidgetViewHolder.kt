/*
 * Base holder for every dashboard widget. Binding tags the item view with the widget's type for
 * the drag callback, and widget updates are passed on to the activity to refresh the dashboard.
 */
package com.meldaro.diaries.dashboard.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.UpdateWidgetsListener

abstract class WidgetViewHolder(view: View, open val activity: MainActivity) :
    RecyclerView.ViewHolder(view), UpdateWidgetsListener {

    override fun onWidgetsUpdated() {
        activity.refreshWidgets()
    }

    open fun bindWidget(model: Widget) {
        itemView.tag = model.widgetType
    }
}
