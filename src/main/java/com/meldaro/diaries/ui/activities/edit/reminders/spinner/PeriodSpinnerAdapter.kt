/*
 * Lists the custom reminder periods from ReminderPeriod.getCustomReminderValues in a spinner,
 * showing each period's string resource; the closed view gets the default text size and no
 * padding, the open list only the text.
 */
package com.meldaro.diaries.ui.activities.edit.reminders.spinner

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.meldaro.diaries.entities.enums.ReminderPeriod
import com.meldaro.diaries.habitstracker.R

class PeriodSpinnerAdapter(context: Context) : ArrayAdapter<ReminderPeriod>(context, android.R.layout.simple_spinner_dropdown_item, ReminderPeriod.getCustomReminderValues()) {

    /**
     * getCustomReminderValues is called again here, so the count matches the items only while that
     * call returns the same number of values.
     */
    override fun getCount(): Int = ReminderPeriod.getCustomReminderValues().size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        val textView = view.findViewById<TextView>(android.R.id.text1)

        textView.text = context.getString(getItem(position)!!.nameResId)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.default_text_size))
        view.setPadding(0, 0, 0, 0)

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        val textView = view.findViewById<TextView>(android.R.id.text1)

        textView.text = context.getString(getItem(position)!!.nameResId)

        return view
    }

    /**
     * Item ids are each period's spinnerPosition rather than the list index, so a Spinner's
     * selected item id reports that value.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)!!.spinnerPosition.toLong()
    }

}
