/*
 * Lists color strings as dots and holds which one is selected; setting selected redraws all rows
 * so the check mark moves to the new choice.
 */
package com.meldaro.diaries.ui.dashboard.widgets.selectable

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R

class SelectableDotAdapter(private val items: List<String>,
                           selected: String) : RecyclerView.Adapter<DotViewHolder>() {

    /**
     * Matching is by string equality, so a value not in items checks no dot, and duplicate entries
     * would all be checked.
     */
    var selected: String = selected
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DotViewHolder =
            DotViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_selectable_dot, parent, false), this)

    override fun onBindViewHolder(holder: DotViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

}
