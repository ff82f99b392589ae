/*
 * Shows the history list filtered by the static filter on HistoryAdapter, and takes over the
 * activity's shared app bar to host the filter controls. The filter layout is inflated into the
 * collapsing toolbar off the main thread, and FilterBarController then sets up its controls.
 * Offset callbacks rotate the menu's filter icon and shift the list's bottom margin. Date picks,
 * clears and resets write into the filter and call refresh, which the updating flag suppresses
 * during batch changes so that only one reload runs. onAttach and setupViews register the app bar
 * listener, and onDetach removes it and restores the toolbar.
 */
package com.meldaro.diaries.history.filter

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.appbar.AppBarStateListener
import com.meldaro.diaries.listeners.EnabledCheck
import com.meldaro.diaries.listeners.FlaggedCheck
import com.meldaro.diaries.listeners.Refreshable
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.dashboard.main.EntityListFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.filterbar.FilterBarController
import com.meldaro.diaries.filterbar.FilterBarListener
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditEventActivity
import com.meldaro.diaries.ui.views.NDSpinner
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

import java.util.Calendar
import java.util.Date

class HistoryFilterFragment : EntityListFragment(), FlaggedCheck, EnabledCheck, Refreshable, FilterBarListener {

    /**
     * Belongs to the activity, not this fragment; it is looked up in both onAttach and setupViews.
     */
    private var appBar: AppBarLayout? = null
    private var filterIcon: ImageView? = null
    private var resetItem: MenuItem? = null
    /**
     * Set from the listener's Collapsed and Expanded states, and also flipped by isActive when it
     * starts a collapse.
     */
    private var appBarExpanded = false
    /**
     * While true, refresh returns at once, so several filter writes lead to a single reload.
     */
    private var updating = false
    private var barController: FilterBarController? = null
    /**
     * Read from the fragment arguments; together with backToCalendar it picks the exit path in
     * isEnabled and whether onDetach clears the filter.
     */
    private var backToMain = false
    private var backToCalendar = false

    private val appBarListener = object : AppBarStateListener() {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            super.onOffsetChanged(appBarLayout, verticalOffset)
            if (!isAdded) return
            // Rotate the filter icon with the scroll and keep the list bottom above the app bar
            val toolbarHeight = appBarLayout.height - activity!!.findViewById<Toolbar>(R.id.toolbar).height
            filterIcon?.rotation = 90f + 90f / toolbarHeight * verticalOffset
            (view!!.layoutParams as FrameLayout.LayoutParams)
                    .apply { bottomMargin = toolbarHeight + verticalOffset }
                    .let { view!!.layoutParams = it }
        }

        override fun onStateChanged(appBarLayout: AppBarLayout?, newState: AppBarStateListener.AppBarState?) {
            // A full collapse swaps the profile switcher for the filter layout through
            // showFilters.
            if (newState == AppBarStateListener.AppBarState.Collapsed) {
                appBarExpanded = false
                showFilters()
            }
            if (newState == AppBarStateListener.AppBarState.Expanded) appBarExpanded = true
        }

    }
    private val filterClickListener = object : View.OnClickListener {
        override fun onClick(clicked: View?) {
            // Toggles the app bar: collapses it when expanded, otherwise expands it with
            // animation.
            if (appBarExpanded)
                collapseAppBar()
            else
                appBar!!.setExpanded(true, true)
        }
    }

    /**
     * Writes one bound into the shared filter, shows the formatted date or the "not set" text for
     * null in the matching label, then asks for a reload.
     */
    private fun setFilterDate(from: Boolean, date: Date?) {
        if (from) {
            HistoryAdapter.filter.setDateFrom(date)
            appBar!!.findViewById<TextView>(R.id.filter_date_from).run {
                text = if (date == null) getString(R.string.main_list_filter_not_set) else
                    DateFormatter.formatDate(this@HistoryFilterFragment.context!!, date)
            }
        } else {
            HistoryAdapter.filter.setDateTo(date)
            appBar!!.findViewById<TextView>(R.id.filter_date_to).run {
                text = if (date == null) getString(R.string.main_list_filter_not_set) else
                    DateFormatter.formatDate(this@HistoryFilterFragment.context!!, date)
            }
        }
        refresh()
    }

    private fun showFilters() {
        appBar?.run {
            // The filter layout arrives by async inflation, so before the callback in setupViews
            // runs there is nothing to show.
            if (findViewById<LinearLayout>(R.id.filter_layout) == null) return
            if (findViewById<LinearLayout>(R.id.filter_layout).visibility != View.VISIBLE) {
                findViewById<LinearLayout>(R.id.filter_layout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.profile_switcher).visibility = View.GONE
                // Snaps the bar collapsed without animation after the swap, and only on the first
                // swap, because later calls find the layout already visible.
                this.setExpanded(false, false)
            }
        }
    }

    private fun collapseAppBar() {
        appBar!!.setExpanded(false, true)
    }

    private fun resetFilters() {
        // Guards the two setFilterDate calls so they don't each reload; the single refresh at the
        // end does it.
        updating = true
        HistoryAdapter.filter.resetFilter()
        setFilterDate(true, HistoryAdapter.filter.getDateFrom())
        setFilterDate(false, HistoryAdapter.filter.getDateTo())
        // Puts the filter controls back to match the reset filter: both type buttons selected,
        // profile rows redrawn and the category spinner on its first entry.
        appBar!!.findViewById<TextView>(R.id.filter_button_events).isSelected = true
        appBar!!.findViewById<TextView>(R.id.filter_button_reminders).isSelected = true
        appBar!!.findViewById<RecyclerView>(R.id.filter_profiles).adapter?.notifyDataSetChanged()
        appBar!!.findViewById<NDSpinner>(R.id.edit_category).setSelection(0)
        updating = false
        refresh()
    }

    /**
     * Backs the picker's negative button and only cancels the dialog, so the filter is left
     * unchanged.
     */
    private class CancelClickListener(private val dialog: DatePickerDialog) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    private fun showDatePicker(from: Boolean) {
        val calendar = Calendar.getInstance()

        when {
            // The "from" picker opens on the from date if set. Otherwise either picker falls back
            // to the to date, then to today. With only a to date set, both pickers open on that
            // date.
            from && HistoryAdapter.filter.getDateFrom() != null -> HistoryAdapter.filter.getDateFrom()
            HistoryAdapter.filter.getDateTo() != null -> HistoryAdapter.filter.getDateTo()
            else -> null
        }?.let { calendar.time = it }

        val datePickerDialog = DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            if (view.isShown) {
                calendar.set(year, month, dayOfMonth)
                // A from date goes through DateFormatter's start-of-day helper and a to date
                // through its end-of-day helper before it is stored.
                if (from) DateFormatter.setStartOfDay(calendar) else DateFormatter.setToEndOfDay(calendar)
                setFilterDate(from, calendar.time)
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), CancelClickListener(datePickerDialog))
        // Clear removes this bound from the filter, and its label shows the "not set" text.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_button_clear), DialogInterface.OnClickListener { _, _ ->
            setFilterDate(from, null)
        })
        datePickerDialog.show()
    }


    /**
     * Wires both date labels to their pickers and fills them from the current filter. The updating
     * flag keeps this initial fill from starting a reload.
     */
    override fun bindAppBar(view: View) {
        view.findViewById<TextView>(R.id.filter_date_from)
                .setOnClickListener { showDatePicker(true) }
        view.findViewById<TextView>(R.id.filter_date_to)
                .setOnClickListener { showDatePicker(false) }
        updating = true
        setFilterDate(true, HistoryAdapter.filter.getDateFrom())
        setFilterDate(false, HistoryAdapter.filter.getDateTo())
        updating = false
    }

    /**
     * Runs when the adapter reports a finished load, and replays the list's layout animation.
     */
    override fun onListLoaded() {
        view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).startLayoutAnimation()
    }

    override fun isActive(): Boolean {
        // When the bar is expanded, this starts a collapse, flips the flag and returns true;
        // otherwise it returns false and does nothing.
        return if (appBarExpanded) {
            collapseAppBar()
            appBarExpanded = !appBarExpanded
            true
        } else false
    }

    /**
     * Restores the app bar, then goes back when opened from the calendar or main screen, and
     * otherwise shows BasePreferenceFragment. It always returns true.
     */
    override fun isEnabled(): Boolean {
        (activity as MainActivity).run {
            restoreAppBar(true, true)
            if (backToCalendar || backToMain)
                onBackPressed()
            else
                showFragment(BasePreferenceFragment())
        }
        return true
    }

    override fun getTitle(): Int {
        return R.string.navigation_history
    }

    override fun isFilterAvailable(): Boolean {
        return true
    }

    override fun createAdapter(): HistoryAdapter {
        // A finished load is answered by onListLoaded; refresh here reloads, which would load again.
        return HistoryAdapter(context!!, object : Refreshable { override fun refresh() = onListLoaded() })
    }

    override fun setupViews() {
        if (appBar == null) {
            appBar = activity!!.findViewById<AppBarLayout>(R.id.app_bar)!!
            // Removing before adding keeps this path from stacking a second copy of the same
            // listener.
            appBar!!.removeOnOffsetChangedListener(appBarListener)
            appBar!!.addOnOffsetChangedListener(appBarListener)
        }
        super.setupViews()
        // Arguments are read only here; when they are missing, both back flags stay false.
        arguments?.let {
            backToCalendar = it.getBoolean("back_to_calendar_fragment")
            backToMain = it.getBoolean("back_to_main_fragment")
        }
        setHasOptionsMenu(true)

        view!!.findViewById<AppCompatTextView>(R.id.empty_view_text).setText(R.string.history_list_empty)
        view!!.findViewById<AppCompatImageView>(R.id.empty_view_image).
                setImageResource(R.drawable.empty_list_history)

        // The inflation callback can come after the fragment has left, so isAdded is checked
        // before the app bar is touched. The view goes in at index 0 of the collapsing toolbar,
        // and FilterBarController is built only once it exists.
        AsyncLayoutInflater(context!!).inflate(R.layout.layout_filter, appBar!!.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)) { view, resid, parent ->
            if (isAdded) {
                parent!!.addView(view, 0)
                (activity as MainActivity).supportActionBar?.let {
                    it.setDisplayHomeAsUpEnabled(true)
                }
                barController = FilterBarController(appBar!!, this)
                barController!!.setupFilters()
                showFilters()
            }
        }
        // The FAB logs an "added" edit action, then opens EditEventActivity with a shared-element
        // transition from the button. It passes the button's window coordinates as extras for a
        // circular reveal.
        view!!.findViewById<FloatingActionButton>(R.id.fab_history).let {
            it.show()
            it.setOnClickListener {
                Analytics.trackEvent(context!!, "events", AppUtils.createArgsBundle("edit_actions", "added"))
                val editIntent = Intent(context, EditEventActivity::class.java)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity as MainActivity,
                        view!!.findViewById<FloatingActionButton>(R.id.fab_history), "transition")
                val location = IntArray(2).apply { view!!.findViewById<FloatingActionButton>(R.id.fab_history).getLocationInWindow(this) }
                editIntent.putExtra("com.meldaro.diaries.extra_circular_reveal_x", location[0])
                editIntent.putExtra("com.meldaro.diaries.extra_circular_reveal_y", location[1])
                ContextCompat.startActivity(activity as MainActivity, editIntent, options.toBundle())
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Hands the toolbar back and unhooks the listener from the shared app bar, which outlives
        // this fragment.
        barController?.restoreToolbar()
        appBar!!.removeOnOffsetChangedListener(appBarListener)
        // The filter is static, so it carries over to the next visit unless this screen was opened
        // from calendar or main.
        if (backToCalendar || backToMain) {
            HistoryAdapter.filter.resetFilter()
        }
    }

    override fun refresh() {
        if (updating) return
        // Shows the spinner and hides both the list and the empty view until the adapter finishes
        // loading.
        view!!.findViewById<ContentLoadingProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
        // The icon, the reset item's visibility and the empty-state text all follow whether any
        // filter is active. Either view may still be null before the menu is created.
        HistoryAdapter.filter.isFilterActive().let {
            filterIcon?.setImageResource(if (it) R.drawable.icon_filter_activated else R.drawable.icon_filter)
            resetItem?.run {
                isVisible = it
            }
            view!!.findViewById<AppCompatTextView>(R.id.empty_view_text).setText(
                    if (it) R.string.filter_list_empty else R.string.history_list_empty)
        }
        refreshAdapter()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The reset item clears every filter through resetFilters, which reloads once.
        if (item?.itemId == R.id.filter_reset) {
            resetFilters()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu before inflating so items from other screens don't stay. The reset item
        // starts visible only when a filter is active.
        menu.clear()
        inflater.inflate(R.menu.menu_filter, menu)
        resetItem = menu.findItem(R.id.filter_reset)
        resetItem!!.isVisible = HistoryAdapter.filter.isFilterActive()
        // The filter action view is kept as filterIcon so the offset listener can rotate it and
        // refresh can swap its image.
        menu.findItem(R.id.filter_button).actionView.apply {
            filterIcon = this as ImageView
        }
                .setOnClickListener(filterClickListener)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers for offsets as soon as the fragment is attached, before setupViews runs.
        appBar = activity!!.findViewById<AppBarLayout>(R.id.app_bar)
        appBar?.addOnOffsetChangedListener(appBarListener)
    }
}
