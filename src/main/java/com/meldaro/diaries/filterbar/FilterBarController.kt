/*
 * Wires the filter views in an app bar to the shared HistoryAdapter.filter object and reports each
 * change through FilterBarListener.refresh. setupFilters first fills the profile strip, the
 * category spinner and the two toggle buttons from the current filter state, then hands the app
 * bar to bindAppBar. restoreToolbar leaves filter mode by removing the filter layout and showing
 * the normal toolbar and profile switcher. Because the filter object is shared, the views start
 * from whatever earlier changes left in it.
 */
package com.meldaro.diaries.filterbar

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.adapters.ProfileFilterAdapter
import com.meldaro.diaries.listeners.selection.SpinnerSelectionListener
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DiaryUtils
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.ui.views.NDSpinner
import com.meldaro.diaries.R as DiariesR

class FilterBarController(
        private val appBar: AppBarLayout,
        private val listener: FilterBarListener
) {
    fun setupFilters() {
        appBar.findViewById<ImageView>(DiariesR.id.filter_date_icon).setImageResource(R.drawable.icon_calendar)

        // The profile strip appears only with more than one profile; its adapter gets the shared
        // filter and a callback that triggers refresh.
        if (HelperFactory.helper.getProfilesCount() > 1) {
            appBar.findViewById<RecyclerView>(DiariesR.id.filter_profiles).layoutManager = LinearLayoutManager(appBar.context, LinearLayoutManager.HORIZONTAL, false)
            appBar.findViewById<RecyclerView>(DiariesR.id.filter_profiles).adapter = ProfileFilterAdapter(HistoryAdapter.filter, HelperFactory.helper.profiles.toMutableList(), Runnable { listener.refresh() })
        } else
            appBar.findViewById<RecyclerView>(DiariesR.id.filter_profiles).visibility = View.GONE

        appBar.findViewById<ImageView>(DiariesR.id.edit_category_icon).setImageResource(R.drawable.edit_category)
        // White tint matches the white item text set in getView below.
        ViewCompat.setBackgroundTintList(appBar.findViewById<NDSpinner>(DiariesR.id.edit_category), ColorStateList.valueOf(Color.WHITE))

        // Held in a local so the selection listener searches for child categories in the same list
        // the spinner shows.
        val categories = HelperFactory.helper.categories.toMutableList()

        appBar.findViewById<NDSpinner>(DiariesR.id.edit_category).adapter = object : CategoriesAdapter(appBar.context, categories, true, false, true) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = super.getView(position, convertView, parent)
                view.findViewById<TextView>(android.R.id.text1).setTextColor(Color.WHITE)
                return view
            }
        }

        // Restores the spinner to the first stored category id so the spinner agrees with the
        // filter.
        if (HistoryAdapter.filter.selectedIds.isNotEmpty())
            ViewUtils.selectSpinnerItemById(appBar.findViewById<NDSpinner>(DiariesR.id.edit_category), HistoryAdapter.filter.selectedIds[0])

        appBar.findViewById<NDSpinner>(DiariesR.id.edit_category).onItemSelectedListener = object : SpinnerSelectionListener() {
            init {
                // the next selection callback is skipped
                select()
            }

            // The first callback only clears the skip flag, so the spinner's initial report does
            // not rebuild the filter or refresh. Later choices replace selectedIds: -2 is stored
            // alone, -1 leaves the list empty, and any other id is stored with the children
            // collectChildCategoryIds appends, e.g. choosing 5 starts the list as [5].
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (isSelected()) {
                    deselect()
                    return
                }

                // Cleared first so a new choice replaces the previous one instead of adding to it.
                HistoryAdapter.filter.selectedIds.clear()

                when (id) {
                    -2L -> HistoryAdapter.filter.selectedIds.add(id)
                    -1L -> Unit
                    else -> {
                        val selected = mutableListOf(id)
                        DiaryUtils.collectChildCategoryIds(categories, selected, id)
                        HistoryAdapter.filter.selectedIds.addAll(selected)
                    }
                }

                listener.refresh()
            }

        }

        // Each press flips the button's selected state, copies it into filter.enabled and
        // refreshes.
        appBar.findViewById<TextView>(DiariesR.id.filter_button_events).setOnClickListener {
            it.isSelected = !it.isSelected
            HistoryAdapter.filter.enabled = it.isSelected
            listener.refresh()
        }

        // Same toggle pattern, driving filter.completed.
        appBar.findViewById<TextView>(DiariesR.id.filter_button_reminders).setOnClickListener {
            it.isSelected = !it.isSelected
            HistoryAdapter.filter.completed = it.isSelected
            listener.refresh()
        }

        (appBar.findViewById<TextView>(DiariesR.id.filter_button_events)).isSelected = HistoryAdapter.filter.enabled
        (appBar.findViewById<TextView>(DiariesR.id.filter_button_reminders)).isSelected = HistoryAdapter.filter.completed

        // Called last, after every filter view is configured.
        listener.bindAppBar(appBar)
    }

    /**
     * Removes filter_layout from the collapsing toolbar and shows the profile switcher and toolbar
     * again.
     */
    fun restoreToolbar() {
        appBar
                .findViewById<CollapsingToolbarLayout>(DiariesR.id.toolbar_layout)
                .removeView(appBar.findViewById<LinearLayout>(DiariesR.id.filter_layout))
        appBar.findViewById<RecyclerView>(DiariesR.id.profile_switcher).visibility = View.VISIBLE
        appBar.findViewById<Toolbar>(DiariesR.id.toolbar).visibility = View.VISIBLE
    }
}
