/*
 * Callbacks for Reminder actions: finish, show its events, delete, and click, the last with the
 * clicked view.
 */
package com.meldaro.diaries.listeners.entity

import android.view.View
import com.meldaro.diaries.entities.reminder.Reminder

interface ReminderActionListener {
    fun onReminderFinish(reminder: Reminder)
    fun onReminderShowEvents(reminder: Reminder)
    fun onReminderDelete(reminder: Reminder)
    fun onReminderClick(reminder: Reminder, currentView: View)
}
