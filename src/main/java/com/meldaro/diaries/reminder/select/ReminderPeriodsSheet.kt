package com.meldaro.diaries.reminder.select

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R as DiariesR
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.avatarpicker.BaseBottomSheetDialog
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.reminder.select.adapter.ReminderPeriodAdapter
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity

/**
 * Both setters are called before the sheet's content view is built; a sheet the system restores
 * (before Android 9 its state is saved ahead of the stop that dismisses it) takes both from its
 * activity, the reminder editor, again.
 */
class ReminderPeriodsSheet: BaseBottomSheetDialog() {

    private lateinit var reminderPeriodSelectTarget: ReminderPeriodSelectTarget
    private lateinit var reminder: Reminder

    fun setReminderPeriodSelectTarget(reminderPeriodSelectTarget: ReminderPeriodSelectTarget) {
        this.reminderPeriodSelectTarget = reminderPeriodSelectTarget
    }

    fun setReminder(reminder: Reminder) {
        this.reminder = reminder
    }

    override fun initContentView(view: View) {
        if (!::reminder.isInitialized) (activity as EditReminderActivity).let {
            setReminderPeriodSelectTarget(it)
            setReminder(it.entity)
        }
        val recyclerView = view.findViewById<RecyclerView>(DiariesR.id.reminder_periods)
        // The adapter gets the sheet so that a row can close it after a pick.
        recyclerView.adapter = ReminderPeriodAdapter(reminder, reminderPeriodSelectTarget, this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_reminder_periods
    }

    override fun clearCache() {}
}
