/*
 * Builds a confirmation alert for one reminder. Its positive button applies an action, reschedules
 * reminders and then runs an optional callback. By default the action finishes the reminder, and
 * subclasses swap the message, the button text and the action through protected overrides. The
 * content is fixed during construction, but the callback is only read when the button is clicked,
 * so setCallback can be chained afterwards.
 */
package com.meldaro.diaries.ui.reminder

import android.app.AlertDialog
import android.content.Context
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.logic.schedule.ReminderScheduler

open class ReorderDialog(context: Context, private val reminder: Reminder) : AlertDialog.Builder(context, R.style.AppTheme_Dialog) {

    private var callback: Runnable? = null

    init {
        // Runs from init, so the overridden getters are called before any subclass constructor
        // body runs, and they must not depend on subclass state.
        setupDialog()
    }

    private fun setupDialog() {
        val message = context.getString(getMessageId())
        setMessage(message)
        // With no listener, the cancel button only dismisses.
        setNegativeButton(R.string.dialog_button_cancel, null /* dismiss */)
        setPositiveButton(getPositiveButtonTextId()) { _, _ ->
            applyAction(reminder)
            // Scheduling runs after applyAction, so the schedule reflects the reminder that was
            // just finished or deleted.
            ReminderScheduler().schedule(context)
            // Without a callback, the click ends after rescheduling.
            if (callback != null) {
                callback!!.run()
            }
        }
    }

    protected open fun getMessageId() = R.string.reminder_finish_warning
    protected open fun getPositiveButtonTextId() = R.string.dialog_button_yes
    protected open fun applyAction(reminder: Reminder) {
        HelperFactory.getHelper().finishReminder(reminder)
        Analytics.trackEvent(context!!, "dialog_finish_reminder",
                AppUtils.createArgsBundle("select", "finished"))
    }

    fun setCallback(runnable: Runnable): ReorderDialog {
        callback = runnable
        return this
    }
}
