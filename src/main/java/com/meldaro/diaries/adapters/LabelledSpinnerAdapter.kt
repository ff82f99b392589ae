/*
 * Supplies spinner rows labelled by each item's titleFor text, for any element type implementing
 * TitleProvider. The closed spinner and the dropdown list both inflate spinner_drop_down and fill
 * its text1 view through getLabel, so subclasses can change the wording by overriding that one
 * method. When hasHint is set, the last list element is left out of the count the spinner sees.
 */
package com.meldaro.diaries.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.meldaro.diaries.listeners.TitleProvider
import com.meldaro.diaries.habitstracker.R

open class LabelledSpinnerAdapter<T : TitleProvider>(context: Context, list: List<T>, private val hasHint: Boolean = false) :
        ArrayAdapter<T>(context, android.R.layout.simple_spinner_dropdown_item, list) {

    /**
     * Both getView and getDropDownView take their text from here, so overriding it relabels the
     * collapsed and the open spinner together.
     */
    open fun getLabel(item: T) = item.titleFor(context)

    /**
     * Row ids come from the item's own itemId, not its position; the !! throws if the position has
     * no item.
     */
    override fun getItemId(position: Int): Long = getItem(position)!!.itemId

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val spinnerView = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        val title = spinnerView.findViewById<TextView>(android.R.id.text1)
        title.text = getLabel(getItem(position)!!)
        // The size is applied in raw pixels because getDimension has already converted the
        // dimension resource to pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.default_text_size))
        spinnerView.setPadding(0, 0, 0, 0)
        return spinnerView
    }

    /**
     * With hasHint, a list of 4 reports 3, so the final element is never offered as a row; an
     * empty list stays at 0 instead of going to -1.
     */
    override fun getCount(): Int {
        val count = super.getCount()
        return if (hasHint && count > 0) count - 1 else count
    }

    /**
     * Unlike getView, dropdown rows keep the layout's own text size and padding.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        val title = item.findViewById<TextView>(android.R.id.text1)
        title.text = getLabel(getItem(position)!!)
        return item
    }
}
