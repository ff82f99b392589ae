/*
 * Shows a bottom sheet that lists every value of the aliased WidgetType enum, and a tap on a row
 * opens that type's dialog. The caller must call setActivity and setListener before show.
 * initContentView then passes both, unchanged, to the list adapter.
 */
package com.meldaro.diaries.ui.dashboard.widgets.addbutton.sheet

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R
import com.meldaro.diaries.avatarpicker.BaseBottomSheetDialog
import com.meldaro.diaries.ui.dashboard.widgets.addbutton.sheet.list.ItemListAdapter
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetType as AddableWidgetType
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.UpdateWidgetsListener

class AddButtonSheet : BaseBottomSheetDialog() {

    /**
     * setActivity and setListener are called before the sheet is shown. A sheet that the system
     * restores, after a rotation, has neither and closes; a tap on the card opens a new one.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var listener: UpdateWidgetsListener

    /**
     * The layout and the title string come from the habitstracker R class, while the view ids come
     * from the app's R.
     */
    override fun getLayoutResId() = com.meldaro.diaries.habitstracker.R.layout.bottom_sheet_list

    override fun clearCache() {}

    override fun initContentView(view: View) {
        // Checks the listener and closes the sheet before any view is touched, so no adapter is
        // built without one.
        if (!::listener.isInitialized) return dismiss()
        view.findViewById<TextView>(R.id.bottom_sheet_list_hint).apply {
            text = this@AddButtonSheet.context!!.getString(com.meldaro.diaries.habitstracker.R.string.widget_title_button_add)
        }
        view.findViewById<RecyclerView>(R.id.entity_recycler).apply {
            layoutManager = LinearLayoutManager(this@AddButtonSheet.context)
        }
        view.findViewById<RecyclerView>(R.id.entity_recycler).apply {
            // There is one row per enum value, in the order the values are declared.
            adapter = ItemListAdapter(AddableWidgetType.values().toList(), activity, listener)
        }
    }

    fun setActivity(activity: AppCompatActivity) {
        this.activity = activity
    }

    fun setListener(listener: UpdateWidgetsListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clearCache is empty here, so this call adds nothing beyond the superclass teardown.
        clearCache()
    }
}
