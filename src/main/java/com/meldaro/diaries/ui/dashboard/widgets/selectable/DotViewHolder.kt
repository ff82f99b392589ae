/*
 * Shows one selectable color dot. bind parses the hex string, paints the dot with that color,
 * draws a check mark when the dot equals the adapter's selected value, and makes a tap select it.
 * The selection lives in SelectableDotAdapter rather than here, so a tap updates the adapter,
 * which then rebinds every row.
 */
package com.meldaro.diaries.ui.dashboard.widgets.selectable

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R
import com.meldaro.diaries.helpers.ViewUtils

class DotViewHolder constructor(view: View, private val adapter: SelectableDotAdapter) : RecyclerView.ViewHolder(view) {

    private var color: Int = Color.CYAN

    private fun bindClickListener(item: String) {
        itemView.setOnClickListener { adapter.selected = item }
    }

    private fun updateIndicator(item: String) {
        if (adapter.selected == item) {
            itemView.findViewById<ImageView>(R.id.selectable_dot_indicator)
                    .setImageResource(R.drawable.ic_done)
            itemView.findViewById<ImageView>(R.id.selectable_dot_indicator).drawable
                    .setColorFilter(if (ViewUtils.isDarkColor(color)) Color.WHITE else Color.BLACK, PorterDuff.Mode.SRC_IN)
        } else {
            itemView.findViewById<ImageView>(R.id.selectable_dot_indicator)
                    .setImageDrawable(null)
        }
    }

    private fun updateBackground(item: String) {
        // White gets the outlined dot and no tint.
        if (item == "#FFFFFF") {
            itemView.findViewById<FrameLayout>(R.id.item_dot)
                    .setBackgroundResource(R.drawable.ic_dot_with_stroke)
        } else {
            itemView.findViewById<FrameLayout>(R.id.item_dot)
                    .setBackgroundResource(R.drawable.ic_dot)
            itemView.background.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun applyColor(item: String) {
        // This runs first in bind because updateBackground and updateIndicator both read color;
        // parseColor throws IllegalArgumentException on a string it cannot parse.
        color = Color.parseColor(item)
    }

    fun bind(item: String) {
        applyColor(item)
        updateBackground(item)
        updateIndicator(item)
        bindClickListener(item)
    }

}
