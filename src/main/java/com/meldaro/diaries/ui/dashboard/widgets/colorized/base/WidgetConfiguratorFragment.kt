/*
 * Base dialog for editing a colorized widget. initViews hands off to setupContent, whose base
 * version builds a six-column color grid from a string-array resource with the widget's current
 * color marked, then posts a scroll to that color. Subclasses override setupContent, call super,
 * and add their own views. widgetColorized is lateinit and is read by the palette setup, so it
 * must be assigned before the view is built. onResume stretches the dialog to full width, and
 * onDestroyView ends by calling the subclass's clearCache.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.base

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R
import com.meldaro.diaries.ui.share.BaseDialogFragment
import com.meldaro.diaries.habitstracker.R as HabitsTrackerR
import com.meldaro.diaries.ui.dashboard.widgets.agenda.ColorizedWidget
import com.meldaro.diaries.ui.dashboard.widgets.selectable.SelectableDotAdapter as WidgetColorsAdapter

abstract class WidgetConfiguratorFragment : BaseDialogFragment() {

    lateinit var widgetColorized: ColorizedWidget
    lateinit var updateWidgetsListener: UpdateWidgetsListener
    /**
     * Alias over widgetColorized: reading it before assignment fails just as the lateinit does.
     */
    var widget: ColorizedWidget
        get() = widgetColorized
        set(value) { widgetColorized = value }

    private fun setupColorPalette(view: View) {
        val colorsRecyclerView = view.findViewById<RecyclerView>(R.id.widget_colors)
        val gridLayoutManager = GridLayoutManager(view.context, 6)
        colorsRecyclerView.layoutManager = gridLayoutManager

        val colorsArray = view.context.resources.getStringArray(HabitsTrackerR.array.widget_colors).toList()
        val selectedColor = widgetColorized.widgetColor

        colorsRecyclerView.adapter = WidgetColorsAdapter(colorsArray, selectedColor)
        // The scroll is queued with post rather than run inline, so it happens after the adapter
        // has been attached.
        colorsRecyclerView.post(ScrollToColorRunnable(view, colorsArray, selectedColor))
    }

    override fun initViews(view: View) = setupContent(view)

    open fun setupContent(view: View) {
        setupColorPalette(view)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private class ScrollToColorRunnable(
        private val view: View,
        private val list: List<String>,
        private val color: String
    ) : Runnable {
        override fun run() {
            val colorsRecyclerView = view.findViewById<RecyclerView>(R.id.widget_colors)
            // The target is the color's first index in the palette: a color that is third in the
            // array scrolls to position 2.
            colorsRecyclerView.scrollToPosition(list.indexOf(color))
        }
    }

    abstract fun clearCache()

    override fun clearViews() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so each subclass drops its cached data once the dialog's view is gone.
        clearCache()
    }
}
