/*
 * Builds time-picker dialogs seeded from a date and reports the chosen time through
 * OnTimeSetCallback. The calendar made from the date is captured and changed by the listener, so
 * the reported date keeps the original day and only the hour and minute change. A neutral delete
 * button is added only on request.
 */
package com.meldaro.diaries.ui.reminder

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.format.DateFormat
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import java.util.Calendar
import java.util.Date

class TimePickerDialogHelper(private val listener: OnTimeSetCallback) {

    fun createDialog(context: Context,
                     date: Date,
                     showDelete: Boolean = false, clickListener: DialogInterface.OnClickListener? = null): TimePickerDialog {
        val c = Calendar.getInstance()
        c.time = date
        DateFormatter.truncateToMinute(c)
        DateFormatter.truncateToMinute(c)
        // The picker starts at the calendar's hour and minute, and it uses 24-hour mode when the
        // device setting asks for it.
        val dialog = TimePickerDialog(context,
                TimePickerDialog.OnTimeSetListener { v, hourOfDay, minute ->
                    if (v.isShown) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        c.set(Calendar.MINUTE, minute)
                        listener.onTimeSet(c.time)
                    }
                },
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(context)
        )

        // A null clickListener still adds the button, which then only dismisses the dialog.
        if (showDelete) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.common_delete), clickListener)
        }
        return dialog
    }

    fun showDialog(context: Context,
                   date: Date,
                   showDelete: Boolean = false, clickListener: DialogInterface.OnClickListener? = null) {
        // Each call creates a new dialog and a new calendar, so earlier picks do not carry over.
        createDialog(context, date, showDelete, clickListener).show()
    }

    interface OnTimeSetCallback {
        fun onTimeSet(date: Date)
    }
}
