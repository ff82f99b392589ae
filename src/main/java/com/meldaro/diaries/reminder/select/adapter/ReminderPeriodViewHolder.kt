/*
 * Binds one period row. The title is the detailed period text built from the reminder's own repeat
 * and start date, and the row is highlighted when its period equals the reminder's current one. A
 * click first reports the period to the target, then dismisses the sheet. Views are found by id on
 * every bind.
 */
package com.meldaro.diaries.reminder.select.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R as DiariesR
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.avatarpicker.BaseBottomSheetDialog
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.reminder.format.ReminderTexts
import com.meldaro.diaries.reminder.select.ReminderPeriodSelectTarget

class ReminderPeriodViewHolder(view: View,
                               private val reminder: Reminder,
                               private val selectTarget: ReminderPeriodSelectTarget,
                               private val bottomSheet: BaseBottomSheetDialog):
    RecyclerView.ViewHolder(view) {

    private var context = view.context

    fun bind(reminderPeriod: ReminderPeriod) {
        bindClick(reminderPeriod)
        bindTitle(reminderPeriod)
        // At most one row matches the reminder's stored period; that row gets the accent color and
        // a visible icon.
        val selected = reminderPeriod == this.reminder.reminderPeriod
        bindSelection(selected)
    }

    private fun bindClick(reminderPeriod: ReminderPeriod) {
        itemView.setOnClickListener {
            selectTarget.onPeriodSelected(reminderPeriod)
            // Dismissing after the callback lets the target handle the choice while the sheet
            // still exists.
            bottomSheet.dismiss()
        }
    }

    private fun bindTitle(reminderPeriod: ReminderPeriod) {
        itemView.findViewById<TextView>(DiariesR.id.item_selectable_title).text =
                ReminderTexts.getPeriodText(context, reminderPeriod, reminder.reminderRepeat, reminder.startDate!!, true)
    }

    /**
     * Both states are set explicitly because a recycled holder would otherwise keep the previous
     * row's color and icon.
     */
    private fun bindSelection(selected: Boolean) {
        val themeColor = if (selected) {
            ContextCompat.getColor(context, R.color.colorAccent)
        } else {
            ContextCompat.getColor(context, R.color.text_dark)
        }
        itemView.findViewById<TextView>(DiariesR.id.item_selectable_title).setTextColor(themeColor)
        // INVISIBLE keeps the icon's space, so the titles stay aligned whether or not a row is
        // selected.
        itemView.findViewById<ImageView>(DiariesR.id.item_selectable_icon).visibility = if (selected) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

}
