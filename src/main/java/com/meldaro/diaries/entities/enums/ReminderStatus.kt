/*
 * Two reminder states, each holding a string resource id that getTitle resolves through the given
 * Context.
 */
package com.meldaro.diaries.entities.enums

import android.content.Context
import com.meldaro.diaries.habitstracker.R

enum class ReminderStatus(val titleId: Int) {
    Active(R.string.reminder_status_active),
    Completed(R.string.reminder_status_completed);

    fun getTitle(context: Context): String {
        return context.getString(titleId)
    }
}
