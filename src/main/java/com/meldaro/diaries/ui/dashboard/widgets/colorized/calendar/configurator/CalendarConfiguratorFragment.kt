/*
 * Configurator for calendar widgets. It adds a category spinner and a title to the base color
 * palette, and hides the period and limit sections of the shared list-configurator layout. Save
 * writes the chosen category and color onto the widget, persists it through the database helper,
 * tells updateWidgetsListener, and dismisses. Remove exists only for widgets that are not new; it
 * deletes the widget and then notifies and dismisses in the same way. For a new widget the save
 * button reads "add" and the remove button is hidden.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.calendar.configurator

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.R
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.habitstracker.R as HabitsTrackerR
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.ui.dashboard.widgets.agenda.CategoryWidget as WidgetCategory
import com.meldaro.diaries.ui.dashboard.widgets.colorized.base.WidgetConfiguratorFragment
import com.meldaro.diaries.ui.dashboard.widgets.colorized.calendarform.CalendarFormWidget as WidgetCalendarForm
import com.meldaro.diaries.ui.dashboard.widgets.selectable.SelectableDotAdapter as WidgetColorsAdapter

class CalendarConfiguratorFragment : WidgetConfiguratorFragment() {

    /**
     * Null means there is nothing to clear; clearCache empties it when present.
     */
    private var cache: HashMap<Any, Any>? = null

    private fun populateCategories(view: View) {
        val categories = HelperFactory.getHelper().categories

        val categoriesSpinner = view.findViewById<Spinner>(R.id.widget_categories)

        // Passing true for withAll adds the "all" entry, labelled by getNoCategoryText. The same
        // list is given as both categories and items.
        categoriesSpinner.adapter = CalendarCategoriesAdapter(
            view,
            categories,
            view.context,
            categories,
            true,
            false
        )

        // Preselects the stored category by id. If no real category matches, for example a stored
        // -1 for "all", the spinner stays on its default item. The widget must be a
        // CalendarFormWidget for this cast to succeed.
        categories.firstOrNull { it.id == (widgetColorized as WidgetCalendarForm).category }?.also {
            it.id?.also { selectId ->
                ViewUtils.selectSpinnerItemById(categoriesSpinner, selectId)
            }
        }
    }

    private fun setupButtons(contentView: View) {
        // New widgets cannot be removed, so the remove button is hidden and save is relabelled as
        // add.
        if (widgetColorized.isNew) {
            contentView.findViewById<Button>(R.id.widget_configurator_remove).visibility = View.GONE
            contentView.findViewById<Button>(R.id.widget_configurator_save).setText(HabitsTrackerR.string.common_add)
        } else {
            contentView.findViewById<Button>(R.id.widget_configurator_remove)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Delete first, then notify, so the listener reloads a list without this
                        // widget.
                        HelperFactory.getHelper().deleteWidget(widgetColorized)
                        updateWidgetsListener.onWidgetsUpdated()
                        dialog?.dismiss()
                    }
                })
            contentView.findViewById<Button>(R.id.widget_configurator_save).setText(HabitsTrackerR.string.common_save)
        }

        contentView.findViewById<Button>(R.id.widget_configurator_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Closes the dialog without writing anything to the widget.
                    dialog?.cancel()
                }
            })
        contentView.findViewById<Button>(R.id.widget_configurator_save)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val categoriesSpinner = contentView.findViewById<Spinner>(R.id.widget_categories)
                    val category =
                        categoriesSpinner.selectedItem as CategoriesAdapter.CategorySection
                    // Every spinner item, including "all", is assumed to carry a non-null id.
                    val categoryId = category.category.id!!
                    // The adapter's "all" entry (-2) is stored on the widget as -1
                    (widgetColorized as WidgetCategory).category = if (categoryId == -2L) {
                        -1L
                    } else {
                        categoryId
                    }

                    val colorsRecyclerView = contentView.findViewById<RecyclerView>(R.id.widget_colors)
                    val colorsAdapter = colorsRecyclerView.adapter as WidgetColorsAdapter
                    // Takes whatever dot the adapter holds as selected; untouched, that is the
                    // color passed in by setupColorPalette.
                    widgetColorized.widgetColor = colorsAdapter.selected

                    // Saved before notifying, so the refresh sees the new category and color.
                    HelperFactory.getHelper().saveWidget(widgetColorized)
                    updateWidgetsListener.onWidgetsUpdated()
                    dialog?.dismiss()
                }
            })
    }

    override fun setupContent(view: View) {
        super.setupContent(view)

        val title = view.findViewById<TextView>(R.id.widget_configurator_title)
        title.text = getString(HabitsTrackerR.string.main_list_calendar)

        populateCategories(view)
        setupButtons(view)

        // The shared layout's period and limit sections are not used by the calendar configurator.
        view.findViewById<LinearLayout>(R.id.widget_config_periods).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.widget_config_limits).visibility = View.GONE
    }

    override fun clearCache() {
        cache?.clear()
    }

    override fun getLayoutId(): Int {
        // Uses the list-configurator layout, which supplies every view id looked up above.
        return HabitsTrackerR.layout.dialog_widget_list_configurator
    }

    /**
     * Subclassed only to supply the label for the "all" entry, taken from the adapter's context.
     */
    private class CalendarCategoriesAdapter(
        private val contentView: View,
        categories: List<Category>,
        context: Context,
        items: List<Category>,
        withAll: Boolean,
        withCount: Boolean
    ) : CategoriesAdapter(context, items, withAll, withCount) {

        /**
         * Supplies the label shown for the adapter's "all" entry.
         */
        override fun getNoCategoryText(): String {
            return context.getString(HabitsTrackerR.string.main_list_filter_all)
        }
    }
}
