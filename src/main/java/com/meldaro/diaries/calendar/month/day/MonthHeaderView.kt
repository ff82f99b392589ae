/*
 * Weekday name label for the top row of the month grid, centered, with its text size in sp read
 * from an integer resource.
 */
package com.meldaro.diaries.calendar.month.day

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.meldaro.diaries.habitstracker.R

class MonthHeaderView : AppCompatTextView {
    constructor(context: Context) : super(context)

    fun bind(title: String) {
        text = title
        textAlignment = TEXT_ALIGNMENT_CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, context.resources.getInteger(R.integer.calendar_form_month_header_text_size).toFloat())
    }
}
