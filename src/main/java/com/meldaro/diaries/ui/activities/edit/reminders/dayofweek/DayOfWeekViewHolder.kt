/*
 * Draws one day cell and toggles it in the adapter's shared selectedDays string. The cell's
 * position maps through weekDays to a day digit. That digit picks the name from R.array.days and
 * sets the background colour by whether it is in the selection. On click the digit is added or
 * removed and the cell is redrawn.
 */
package com.meldaro.diaries.ui.activities.edit.reminders.dayofweek

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.ViewUtils
import kotlinx.android.synthetic.main.item_day_of_week.view.*
import java.util.Calendar

class DayOfWeekViewHolder(view: View, private var adapter: DayOfWeekAdapter) : RecyclerView.ViewHolder(view) {

    // Day numbers in display order, starting with the locale's first day of the week
    private val weekDays: String = if (Calendar.getInstance().firstDayOfWeek == Calendar.SUNDAY) "7123456" else "1234567"

    private fun bindClickListener() {
        itemView.setOnClickListener {
            var days: String = adapter.selectedDays
            // adapterPosition is read when the click happens, so the digit matches the cell's
            // current place in the list.
            val day: String = weekDays[adapterPosition].toString()
            if (!days.contains(day)) {
                // New digits are appended, so the string keeps click order rather than week order,
                // e.g. "3" becomes "31" after tapping the cell for 1.
                adapter.selectedDays = adapter.selectedDays + day
            } else {
                // At least one day always stays selected
                if (days.length > 1) {
                    adapter.selectedDays = adapter.selectedDays.replace(day, "")
                } else {
                    return@setOnClickListener
                }
            }
            adapter.notifyItemChanged(adapterPosition)
        }
    }

    private fun bindDayName() {
        val weekdays = itemView.context.resources.getStringArray(R.array.days)
        // The digit minus one indexes R.array.days, e.g. position 0 on a Sunday-first calendar
        // gives digit 7 and index 6.
        val day = weekDays[adapterPosition].toString().toInt() - 1
        val dayName = weekdays[day]
        itemView.item_day_of_week.text = dayName
    }

    private fun bindBackgroundColor() {
        val bgRes = if (adapter.selectedDays.contains(weekDays[adapterPosition].toString())) {
            R.color.colorAccent
        } else {
            R.color.colorBackgroundRoundDrawable
        }

        ViewUtils.Animations.setDrawableColor(
                itemView.background,
                ContextCompat.getColor(itemView.context, bgRes)
        )
    }

    fun bind() {
        bindDayName()
        bindBackgroundColor()
        bindClickListener()
    }
}
