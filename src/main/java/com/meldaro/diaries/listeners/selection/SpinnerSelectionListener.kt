/*
 * Open spinner listener with empty callbacks for subclasses to override, plus a flag that select
 * sets, deselect clears and isSelected reads; nothing here changes it automatically.
 */
package com.meldaro.diaries.listeners.selection

import android.view.View
import android.widget.AdapterView

open class SpinnerSelectionListener :
    AdapterView.OnItemSelectedListener {
    private var selected = false
    fun select() {
        selected = true
    }

    fun deselect() {
        selected = false
    }

    fun isSelected(): Boolean {
        return selected
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position:
        Int,
        id: Long
    ) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
