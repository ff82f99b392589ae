/*
 * Builds the configuration dialog content for list widgets and writes the user's choices back into
 * the widget. setupContent runs the base setup, fills the title, then populates or hides each
 * optional row by hasCategories, hasPeriods and hasLimits, and wires the buttons last. On save,
 * only the rows those same flags enabled are read. Their values and the selected color go into the
 * widget, which is persisted through the helper before updateWidgetsListener is notified and the
 * dialog dismissed. The nested adapters supply the spinner items for each row.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.list.configurator

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.meldaro.diaries.R.id
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.adapters.LabelledSpinnerAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.WidgetConfiguratorFragment
import com.meldaro.diaries.ui.dashboard.widgets.selectable.SelectableDotAdapter as WidgetColorsAdapter
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.DataListWidget as WidgetList
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetSize as WidgetDataListLimits
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.period.WidgetListPeriod as WidgetDataListPeriods

/**
 * Subclasses choose which of the category, period and limit rows are shown; each hidden row is
 * neither populated nor read on save.
 */
abstract class WidgetListConfigurator<T> : WidgetConfiguratorFragment() {

    /**
     * Casts the base widget, so a configured widget that is not a WidgetList throws
     * ClassCastException on first use.
     */
    fun getListWidget(): WidgetList<*> {
        return widget as WidgetList<*>
    }

    abstract fun hasPeriods(): Boolean

    abstract fun hasCategories(): Boolean

    abstract fun hasLimits(): Boolean

    private fun populateCategories(views: View) {
        val categories = HelperFactory.getHelper().categories
        views.findViewById<Spinner>(R.id.widget_categories).adapter =
            CategoryFilterAdapter(views, categories, views.context, categories, true, false)
        // The spinner lists every category plus an all entry (withAll true, withNone false). If no
        // category matches the widget's stored id, the early return leaves the spinner at its
        // default selection.
        val categoryId = categories.find { it.id == getListWidget().category }?.id ?: return
        ViewUtils.selectSpinnerItemById(views.findViewById<Spinner>(R.id.widget_categories), categoryId)
    }

    private fun setupButtons(contentView: View) {
        // A widget that has not been added yet cannot be removed, so the remove button is hidden
        // and save is labelled as add.
        if (widget.isNew) {
            contentView.findViewById<Button>(R.id.widget_configurator_remove).visibility = View.GONE
            contentView.findViewById<Button>(R.id.widget_configurator_save).setText(R.string.common_add)
        } else {
            contentView.findViewById<Button>(R.id.widget_configurator_remove).setOnClickListener {
                // Delete, then notify listeners, then dismiss, so listeners see the deletion
                // before the dialog closes.
                HelperFactory.getHelper().deleteWidget(widget)
                updateWidgetsListener.onWidgetsUpdated()
                dialog?.dismiss()
            }
            contentView.findViewById<Button>(R.id.widget_configurator_save).setText(R.string.common_save)
        }
        contentView.findViewById<Button>(R.id.widget_configurator_cancel).setOnClickListener {
            dialog?.cancel()
        }
        contentView.findViewById<Button>(R.id.widget_configurator_save).setOnClickListener {
            // Each cast below relies on setupContent having set that spinner's adapter under the
            // same flag; otherwise selectedItem is null and the cast throws.
            if (hasCategories()) {
                val section =
                    contentView.findViewById<Spinner>(R.id.widget_categories).selectedItem as CategoriesAdapter.CategorySection
                val id = section.category.id
                // The -2 section id is stored as -1
                getListWidget().category = if (id == -2L) -1L else id
            }
            if (hasLimits()) {
                val limits = contentView.findViewById<Spinner>(R.id.widget_limits).selectedItem as WidgetDataListLimits
                // Only the numeric count is stored; setupLimits maps it back to an entry with
                // fromCount.
                getListWidget().size = limits.count
            }
            if (hasPeriods()) {
                (widget as WidgetList<*>).widgetDataListPeriod =
                    contentView.findViewById<Spinner>(R.id.widget_periods).selectedItem as WidgetDataListPeriods
            }
            // The colors list must already hold a WidgetColorsAdapter, which this class never
            // sets, or the cast throws.
            widget.widgetColor = (contentView.findViewById<RecyclerView>(R.id.widget_colors).adapter as WidgetColorsAdapter).selected
            // Every field is written before saveWidget, so the stored widget carries all edits
            // made in the dialog.
            HelperFactory.getHelper().saveWidget(widget)
            updateWidgetsListener.onWidgetsUpdated()
            dialog?.dismiss()
        }
    }

    private fun setupLimits(views: View) {
        views.findViewById<Spinner>(R.id.widget_limits).adapter =
            LimitsSpinnerAdapter(views, views.context, WidgetDataListLimits.values().toList())
        // fromCount turns the stored size back into its enum entry so the matching row is
        // preselected.
        ViewUtils.selectSpinnerItem(
            views.findViewById<Spinner>(R.id.widget_limits),
            WidgetDataListLimits.fromCount(getListWidget().size)
        )
    }

    private fun setupPeriods(views: View) {
        views.findViewById<Spinner>(R.id.widget_periods).adapter =
            PeriodsSpinnerAdapter(views, views.context, WidgetDataListPeriods.values().toList())
        ViewUtils.selectSpinnerItem(
            views.findViewById<Spinner>(R.id.widget_periods),
            getListWidget().widgetDataListPeriod
        )
    }

    private fun setupTitle(views: View) {
        // context!! throws if the fragment is detached when the content is built.
        views.findViewById<TextView>(R.id.widget_configurator_title).text =
            getListWidget().getWidgetTitle(context!!, true)
    }

    override fun setupContent(view: View) {
        // Base setup runs first. Buttons are wired last, after every row that save reads has been
        // populated.
        super.setupContent(view)
        setupTitle(view)
        if (hasCategories()) {
            populateCategories(view)
        } else {
            view.findViewById<LinearLayout>(R.id.widget_config_categories).visibility = View.GONE
        }

        if (hasPeriods()) {
            setupPeriods(view)
        } else {
            view.findViewById<LinearLayout>(R.id.widget_config_periods).visibility = View.GONE
        }

        if (hasLimits()) {
            setupLimits(view)
        } else {
            view.findViewById<LinearLayout>(R.id.widget_config_limits).visibility = View.GONE
        }
        setupButtons(view)
    }

    class CategoryFilterAdapter(
        private val view: View,
        categories: List<Category>,
        context: Context,
        items: List<Category>,
        withAll: Boolean,
        withNone: Boolean
    ) :
        CategoriesAdapter(context, items, withAll, withNone) {

        override fun getNoCategoryText(): String {
            // The adapter's no-category entry shows the list filter's all text.
            return context.getString(R.string.main_list_filter_all)
        }

    }

    class PeriodsSpinnerAdapter(
        private val view: View,
        context: Context,
        list: List<WidgetDataListPeriods>
    ) : LabelledSpinnerAdapter<WidgetDataListPeriods>(context, list)

    class LimitsSpinnerAdapter(
        private val view: View,
        context: Context,
        list: List<WidgetDataListLimits>
    ) :
        LabelledSpinnerAdapter<WidgetDataListLimits>(context, list)


    /**
     * Does nothing here; subclasses may override it to drop cached data when the view is
     * destroyed.
     */
    override fun clearCache() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so any cache is cleared once the view teardown has finished.
        clearCache()
    }
}
