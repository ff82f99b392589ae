/*
 * Callback that receives the period chosen from the period list.
 */
package com.meldaro.diaries.reminder.select

import com.meldaro.diaries.entities.enums.ReminderPeriod

interface ReminderPeriodSelectTarget {

    fun onPeriodSelected(reminderPeriod: ReminderPeriod)
}
