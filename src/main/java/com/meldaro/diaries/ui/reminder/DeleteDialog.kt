/*
 * Reuses the reminder confirmation dialog with delete wording. Confirming deletes the reminder
 * through the database helper and logs an analytics event, and then the parent dialog reschedules
 * reminders and runs any callback.
 */
package com.meldaro.diaries.ui.reminder

import android.content.Context
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils

class DeleteDialog(context: Context, reminder: Reminder) : ReorderDialog(context, reminder) {

    override fun getMessageId() = R.string.delete_reminder_warning
    override fun getPositiveButtonTextId() = R.string.bottom_sheet_delete

    /**
     * Replaces the finish action completely, because the parent's applyAction is never called
     * here.
     */
    override fun applyAction(reminder: Reminder) {
        HelperFactory.getHelper().deleteReminder(reminder)
        Analytics.trackEvent(context!!, "dialog_delete_reminder",
                AppUtils.createArgsBundle("select", "deleted"))
    }

}
