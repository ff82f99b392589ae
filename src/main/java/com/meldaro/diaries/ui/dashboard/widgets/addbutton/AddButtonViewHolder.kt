/*
 * Binds the dashboard's add-button card so a tap either opens an AddButtonSheet or reports the
 * widget limit to MainActivity. The holder gives itself to the sheet as its UpdateWidgetsListener
 * and keeps the shown sheet in a field. When onWidgetsUpdated fires, it closes that sheet and has
 * the activity reload its widgets.
 */
package com.meldaro.diaries.ui.dashboard.widgets.addbutton

import android.view.View
import androidx.cardview.widget.CardView
import com.meldaro.diaries.R
import com.meldaro.diaries.dashboard.adapter.WidgetViewHolder
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.addbutton.sheet.AddButtonSheet
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.UpdateWidgetsListener

class AddButtonViewHolder(view: View, activity: MainActivity) :
    WidgetViewHolder(view, activity), UpdateWidgetsListener {

    /**
     * Holds the last sheet this holder opened; it is null until the first allowed tap.
     */
    private var sheet: AddButtonSheet? = null

    override fun onWidgetsUpdated() {
        sheet?.dismiss()
        activity.reloadWidgets()
    }

    override fun bindWidget(widget: Widget) {
        super.bindWidget(widget)

        itemView.findViewById<CardView>(R.id.widget_button_add).setOnClickListener {
            // Without a purchase, at most five widgets can be added
            if (AppPreferences.isPurchased(itemView.context)
                || HelperFactory.getHelper().sizeOf(Widget::class) < 5) {
                // Without a purchase, a count of 4 from sizeOf reaches this branch and a count of
                // 5 goes to onWidgetLimitReached.
                sheet = AddButtonSheet().apply {
                    setActivity(this@AddButtonViewHolder.activity)
                    setListener(this@AddButtonViewHolder)
                }
                sheet?.show(
                    activity.supportFragmentManager, "com.meldaro.diaries.fragment_dialog"
                )
            } else {
                activity.onWidgetLimitReached()
            }
        }
    }
}
