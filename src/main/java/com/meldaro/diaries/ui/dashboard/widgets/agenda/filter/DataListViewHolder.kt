/*
 * Base view holder for list widgets on the dashboard. bindWidget casts the bound widget to a
 * DataListWidget, tints the card with the widget's color, and fills in the title and menu button.
 * It also wires the empty view and progress bar into the RecyclerViewEmptySupport list and sets up
 * the optional bottom action line. Subclasses supply the menu listener, the action texts and
 * listeners, and the empty-state resources through the abstract and open hooks, which bindWidget
 * reads on every bind. The widget field is assigned only in bindWidget, so getWidget and getTitle
 * fail with an uninitialized-property error if called before it.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda.filter

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meldaro.diaries.R
import com.meldaro.diaries.dashboard.adapter.WidgetViewHolder
import com.meldaro.diaries.helpers.FlavorChecker
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

abstract class DataListViewHolder(view: View,
                                  activity: MainActivity)
    : WidgetViewHolder(view, activity) {

    private lateinit var widget: DataListWidget<*>

    fun getWidget(): DataListWidget<*> = widget

    abstract fun getMenuClickListener(): OnClickListener

    abstract fun hasSupportLine(): Boolean
    /**
     * The second action is off by default; a subclass that turns it on should also override
     * getSecondActionText and getSecondActionListener, or the button gets null text and a null
     * listener.
     */
    open fun hasSecondAction(): Boolean = false
    abstract fun hasFirstAction(): Boolean

    open fun getSecondActionListener(): OnClickListener? = null
    abstract fun getFirstActionListener(): OnClickListener

    open fun getSecondActionText(): String? = null
    abstract fun getFirstActionText(): String

    abstract fun getEmptyImageResId(): Int
    abstract fun getEmptyTextResId(): Int

    override fun bindWidget(widget: Widget) {
        super.bindWidget(widget)

        // A widget of any other kind makes this cast throw ClassCastException.
        this.widget = widget as DataListWidget<*>

        // Color.parseColor throws IllegalArgumentException if widgetColor is not a color string it
        // can parse.
        val color = Color.parseColor(this.widget.widgetColor)

        if (FlavorChecker.instance.isHabitsOrOctoalarm()) {
            itemView.findViewById<LinearLayout>(R.id.widget_list_view)
                    .background
                    .setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        } else {
            // Any color other than the exact string "#FFFFFF" keeps its RGB but drops to alpha 50
            // of 255 (about 20% opacity); for example "#3366CC" becomes argb(50, 0x33, 0x66,
            // 0xCC), while white stays opaque. The comparison is case-sensitive, so "#ffffff"
            // takes the translucent path.
            val colorOverview = if (this.widget.widgetColor != "#FFFFFF") Color.argb(50,
                    Color.red(color), Color.green(color), Color.blue(color))
            else
                color

            itemView.findViewById<LinearLayout>(R.id.widget_list_view)
                    .background
                    .setColorFilter(colorOverview, PorterDuff.Mode.SRC_ATOP)
        }

        itemView.findViewById<TextView>(R.id.widget_title).text = getTitle()

        itemView.findViewById<ImageView>(R.id.widget_configuration_menu)
                .setOnClickListener(getMenuClickListener())

        // This must run before the following lines, because they dereference emptyView with !!.
        itemView.findViewById<RecyclerViewEmptySupport>(R.id.list_in_widget)
                .emptyView = itemView.findViewById(R.id.widget_empty_view)

        itemView.findViewById<RecyclerViewEmptySupport>(R.id.list_in_widget).emptyView!!
                .findViewById<ImageView>(R.id.widget_empty_view_image).setImageResource(getEmptyImageResId())

        // In the pets flavor the empty-state icon keeps the drawable's own colors; every other
        // flavor tints it with the shared empty-list color.
        if (!FlavorChecker.instance.isPetsFlavor()) {
            val colorIndicator = ContextCompat.getColor(activity,
                    R.color.widget_empty_list_icon_text)
            itemView.findViewById<RecyclerViewEmptySupport>(R.id.list_in_widget).emptyView!!
                    .findViewById<ImageView>(R.id.widget_empty_view_image)
                    .drawable
                    .setColorFilter(colorIndicator, PorterDuff.Mode.SRC_ATOP)
        }

        itemView.findViewById<RecyclerViewEmptySupport>(R.id.list_in_widget).emptyView!!
                .findViewById<TextView>(R.id.widget_empty_view_text).setText(getEmptyTextResId())

        itemView.findViewById<RecyclerViewEmptySupport>(R.id.list_in_widget)
                .progressBar = itemView.findViewById<FrameLayout>(R.id.widget_progress_load)
                .findViewById(R.id.progress_bar)

        // Each bind starts in the loading state, with the list hidden and the progress overlay
        // visible; hideProgress removes only the overlay.
        hideList()

        itemView.findViewById<FrameLayout>(R.id.widget_progress_load).visibility = View.VISIBLE

        if (hasSupportLine()) {
            itemView.findViewById<RelativeLayout>(R.id.widget_bottom_support_line).visibility = View.VISIBLE

            // When there is no first action, the button is neither hidden nor reset, so it keeps
            // any text and listener it already had.
            if (hasFirstAction()) {
                itemView.findViewById<Button>(R.id.widget_first_support_action)
                        .text = getFirstActionText()
                itemView.findViewById<Button>(R.id.widget_first_support_action)
                        .setOnClickListener(getFirstActionListener())
            }

            val secondButton = itemView.findViewById<Button>(R.id.widget_second_support_action)

            // setOnClickListener also makes the view clickable. In the else branch the button
            // stays visible with its previous text but stops reacting to taps.
            if (hasSecondAction()) {
                secondButton.isClickable = true

                secondButton.text = getSecondActionText()
                secondButton.setOnClickListener(getSecondActionListener())
            } else {
                secondButton.isClickable = false
            }
        } else {
            itemView.findViewById<RelativeLayout>(R.id.widget_bottom_support_line).visibility = View.GONE
        }
    }

    fun hideProgress() {
        itemView.findViewById<FrameLayout>(R.id.widget_progress_load).visibility = View.GONE
    }

    private fun hideList() {
        itemView.findViewById<RecyclerViewEmptySupport>(R.id.list_in_widget).visibility = View.GONE
    }

    /**
     * Uses the long form of the title, since isShort defaults to false.
     */
    open fun getTitle(): String = widget.getWidgetTitle(itemView.context)
}
