/*
 * Adapts a list of addable widget types to the rows of the add-button sheet. It passes the same
 * activity and listener to every ItemViewHolder it creates, and binding hands the holder the item
 * at that position.
 */
package com.meldaro.diaries.ui.dashboard.widgets.addbutton.sheet.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetType as AddableWidgetType
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.UpdateWidgetsListener

class ItemListAdapter(
    private val items: List<AddableWidgetType>,
    private val activity: AppCompatActivity,
    private val listener: UpdateWidgetsListener
) :
    RecyclerView.Adapter<ItemViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is given only
        // so the row gets its layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        return ItemViewHolder(view, activity, listener)
    }
}
