/*
 * Fills one sheet row with the type's title and icon. A tap opens that type's dialog through
 * AddableWidgetType.showDialog, using the holder's activity and listener.
 */
package com.meldaro.diaries.ui.dashboard.widgets.addbutton.sheet.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetType as AddableWidgetType
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.UpdateWidgetsListener

class ItemViewHolder(
    view: View,
    private val activity: AppCompatActivity,
    private val listener: UpdateWidgetsListener
) : RecyclerView.ViewHolder(view) {

    fun bind(type: AddableWidgetType) {
        itemView.findViewById<TextView>(R.id.list_text).apply {
            text = itemView.context.getString(type.titleResId)
        }
        itemView.findViewById<ImageView>(R.id.list_icon).apply {
            setImageResource(type.iconResId)
        }
        // The listener is set anew on each bind, so a recycled row opens the dialog for the type
        // it now shows, not the one it showed before.
        itemView.setOnClickListener {
            AddableWidgetType.showDialog(type, activity, listener)
        }
    }
}
