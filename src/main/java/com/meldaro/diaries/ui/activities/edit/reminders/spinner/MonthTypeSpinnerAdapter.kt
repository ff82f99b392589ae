/*
 * Shows ReminderPeriodMonthType choices in a spinner, with each label built by
 * ReminderPeriodMonthType.title from the type, the context and the calendar passed in. getView
 * styles the closed spinner's face, while getDropDownView fills the open list from the same layout
 * without resizing it.
 */
package com.meldaro.diaries.ui.activities.edit.reminders.spinner

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.meldaro.diaries.entities.enums.ReminderPeriodMonthType
import com.meldaro.diaries.habitstracker.R
import java.util.Calendar

class MonthTypeSpinnerAdapter(
        context: Context,
        private val types: Array<ReminderPeriodMonthType>,
        private val calendar: Calendar) : ArrayAdapter<ReminderPeriodMonthType>(context, android.R.layout.simple_spinner_dropdown_item, types) {

    /**
     * The count comes from the types array given to the constructor, the same array handed to
     * ArrayAdapter.
     */
    override fun getCount(): Int = types.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        val textView = view.findViewById<TextView>(android.R.id.text1)

        val type = getItem(position)!!
        textView.text = ReminderPeriodMonthType.title(type, context, calendar)

        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time; padding is cleared so the text sits flush in the spinner.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.default_text_size))
        view.setPadding(0, 0, 0, 0)

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        val textView = view.findViewById<TextView>(android.R.id.text1)

        val type = getItem(position)!!
        textView.text = ReminderPeriodMonthType.title(type, context, calendar)

        return view
    }

}
