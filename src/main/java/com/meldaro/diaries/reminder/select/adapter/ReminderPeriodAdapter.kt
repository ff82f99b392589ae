/*
 * Shows every ReminderPeriod value as one row of the period picker. Each row is inflated from
 * item_selectable_component and given a ReminderPeriodViewHolder with the reminder, the callback
 * and the sheet, so tapping a row reports the period and closes the sheet.
 */
package com.meldaro.diaries.reminder.select.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.avatarpicker.BaseBottomSheetDialog
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.reminder.select.ReminderPeriodSelectTarget

class ReminderPeriodAdapter(private val reminder: Reminder,
                            private val selectTarget: ReminderPeriodSelectTarget,
                            private val bottomSheet: BaseBottomSheetDialog):
        RecyclerView.Adapter<ReminderPeriodViewHolder>() {

    /**
     * Position i is the i-th enum constant in declaration order, so reordering the enum reorders
     * the rows.
     */
    private var reminderPeriods = ReminderPeriod.values()

    override fun getItemCount(): Int {
        return reminderPeriods.size
    }

    override fun onBindViewHolder(holder: ReminderPeriodViewHolder, position: Int) {
        holder.bind(reminderPeriods[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderPeriodViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_selectable_component, parent, false)
        return ReminderPeriodViewHolder(view, reminder, selectTarget, bottomSheet)
    }

}
