/*
 * Shows a month-paged calendar that gets its events from this fragment, and puts a filter bar
 * inside the activity's collapsing app bar. setupViews registers an offset listener on the app bar
 * and starts the async inflation of the filter layout. It then loads the active reminders and
 * builds the pager; refresh and resetFilters run that load again. The shared HistoryAdapter.filter
 * serves as the query filter for reminders and events, and onDaySelected rewrites it before
 * navigating away. appBarListener keeps filterShown matched to the app bar's expanded state.
 * onDaySelected and onDetach unhook that listener and restore the toolbar.
 */
package com.meldaro.diaries.calendar

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.meldaro.diaries.R.id
import com.meldaro.diaries.ui.base.BaseListFragment
import com.meldaro.diaries.appbar.AppBarStateListener
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.components.other.PageChangeAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.calendar.loader.EventSource
import com.meldaro.diaries.calendar.month.DaySelectTarget
import com.meldaro.diaries.calendar.month.day.MonthPagerAdapter
import com.meldaro.diaries.filterbar.FilterBarController
import com.meldaro.diaries.filterbar.FilterBarListener
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.logic.calendar.pager.CalendarFormPager
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.views.NDSpinner
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class CalendarFragment : BaseListFragment(), EventSource, DaySelectTarget, FilterBarListener {
    override fun getLayoutId() = R.layout.fragment_calendar
    override fun getTitle() = R.string.main_list_calendar

    /**
     * Reminders that match the current filter, refilled by loadReminders; getEventsBetween reads
     * from this list, so it must be loaded before the pager asks for events.
     */
    private val reminders = ArrayList<Reminder>()

    private var filterIcon: ImageView? = null
    private var appBar: AppBarLayout? = null
    /**
     * True while the app bar is expanded; appBarListener sets it on state changes, and the filter
     * icon click flips it.
     */
    private var filterShown = false
    /**
     * Set once the async filter inflation finishes; resume treats null as "rebuild the filter
     * bar", and onDaySelected clears it to trigger exactly that.
     */
    private var presenter: FilterBarController? = null
    private var resetMenuItem: MenuItem? = null


    override fun setupViews() {
        // Runs only if onAttach found no app bar; removing before adding keeps this block from
        // registering the listener twice.
        appBar ?: run {
            appBar = activity!!.findViewById<AppBarLayout?>(R.id.app_bar).also {
                it!!.removeOnOffsetChangedListener(appBarListener)
                it.addOnOffsetChangedListener(appBarListener)
            }
        }

        inflateFilterLayout()
        setHasOptionsMenu(true)

        refreshContent()
    }

    fun refreshContent() {
        loadReminders()
        setupCalendar()
    }

    override fun resume() {
        (activity as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A null presenter means onDaySelected tore the filter bar down, so the bar is rebuilt,
        // the app bar is collapsed without animation, the listener removed there is added back and
        // the pager's pages are redrawn.
        presenter ?: run {
            inflateFilterLayout()
            appBar!!.setExpanded(false, false)
            appBar!!.addOnOffsetChangedListener(appBarListener)
            requireView().findViewById<ViewPager>(R.id.calendar_pager).adapter!!.notifyDataSetChanged()
        }
    }

    private fun inflateFilterLayout() {
        // The callback runs later, so isAdded guards against the fragment being detached in the
        // meantime; index 0 puts the filter view first among the toolbar layout's children.
        AsyncLayoutInflater(context!!).inflate(R.layout.layout_filter, appBar!!.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)) { view, _, parent ->
            if (isAdded) {
                parent!!.addView(view, 0)
                (activity as MainActivity).apply { supportActionBar?.setDisplayHomeAsUpEnabled(true) }

                presenter = FilterBarController(appBar!!, this)
                presenter!!.setupFilters()

                showFilterLayout()
            }
        }
    }

    private fun loadReminders() {
        // Clearing first keeps repeated refreshes from adding the same reminders twice.
        reminders.clear()

        reminders.addAll(HelperFactory.helper.getActiveReminders(filter = HistoryAdapter.filter))
        reminders.forEach {
            // loadEventTimes runs once per load for each reminder, not on every getEventsBetween
            // call.
            it.loadEventTimes()
        }
    }

    /**
     * Clears the shared filter and resets the visible controls to match: the profile list is
     * redrawn and the category spinner returns to its first entry; refresh then updates the icon,
     * the menu item and the content.
     */
    private fun resetFilters() {
        HistoryAdapter.filter.reset()
        appBar!!.apply {
            findViewById<RecyclerView>(R.id.filter_profiles).adapter?.notifyDataSetChanged()
            findViewById<NDSpinner>(R.id.edit_category).setSelection(0)
        }

        refresh()
    }

    private fun setupCalendar() {
        val pager = requireView().findViewById<CalendarFormPager>(R.id.calendar_pager)
        // This fragment is passed twice, once as the event source and once as the day-select
        // target.
        pager.setup(MonthPagerAdapter(this, this))

        (activity as MainActivity).setTitle(SimpleDateFormat("MMM yyyy").format(Calendar.getInstance().time))
        // The title starts as the current month in the pattern MMM yyyy; each page selection then
        // replaces it with that page's adapter title.
        requireView().findViewById<CalendarFormPager>(R.id.calendar_pager)
                .addOnPageChangeListener(object : PageChangeAdapter() {
                    override fun onPageSelected(position: Int) {
                        (activity as MainActivity).setTitle(
                                requireView().findViewById<ViewPager>(R.id.calendar_pager)
                                        .adapter!!
                                        .getPageTitle(position))
                    }
                })
    }

    private fun goToToday() {
        val pager = requireView().findViewById<CalendarFormPager>(R.id.calendar_pager)
        pager.scrollToCenter()
    }

    override fun refresh() {
        // Filter activity controls both the icon and the reset item; both calls are null-safe
        // because the menu may not be created yet.
        var isFilterEnabled = HistoryAdapter.filter.isActive()

        filterIcon?.setImageResource(if (isFilterEnabled) R.drawable.icon_filter_activated else R.drawable.icon_filter)
        resetMenuItem?.isVisible = isFilterEnabled

        refreshContent()
    }

    override fun getEventsBetween(start: Date, end: Date): List<Event> =
            mutableListOf<Event>().apply {
                // Iterates over a snapshot copy, so a loadReminders call that clears the list
                // cannot disturb this loop; the three sources are combined without removing
                // duplicates.
                for(reminder in reminders.toList()) {
                    addAll(reminder.events(start, end, upcoming = true, history = true))
                }
                addAll(HelperFactory.helper.getUpcomingEventsWithCompletedReminder(HistoryAdapter.filter, from = start, to = end))
                addAll(HelperFactory.helper.getUpcomingEventsWithoutReminder(HistoryAdapter.filter, from = start, to = end))
            }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Once onAttach has set appBar, the null-check block in setupViews is skipped.
        appBar = activity!!.findViewById(R.id.app_bar)

        appBar?.addOnOffsetChangedListener(appBarListener)
    }

    private fun showFilterLayout() {
        appBar?.apply {
            findViewById<LinearLayout>(R.id.filter_layout)?.let {
                // The layout is revealed only if it is hidden and the app bar is not expanded; the
                // profile switcher is then hidden and the app bar collapses without animation.
                if (it.visibility != View.VISIBLE && !filterShown) {
                    findViewById<LinearLayout>(R.id.filter_layout).apply { visibility = View.VISIBLE }
                    findViewById<RecyclerView>(R.id.profile_switcher).apply { visibility = View.GONE }
                    setExpanded(false, false)
                }
            }
        }
    }

    private val appBarListener = object : AppBarStateListener() {
        override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateListener.AppBarState?) {
            // Only Expanded counts as shown; any other state, null included, gives false.
            this@CalendarFragment.filterShown = state == AppBarStateListener.AppBarState.Expanded
        }

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            super.onOffsetChanged(appBarLayout, verticalOffset)
            if (!isAdded) return

            // Rotates the filter icon while the app bar collapses or expands
            val appBarHeight = appBarLayout.height - (activity!!.findViewById<Toolbar>(R.id.toolbar)).height
            // Example with appBarHeight 300: an offset of 0 gives 90 degrees, -150 gives 45 and
            // -300 gives 0.
            filterIcon?.rotation = 90 + (90f / appBarHeight * verticalOffset)
        }
    }

    override fun bindAppBar(appBar: View) {
        // The date and type sections stay hidden in the calendar's filter bar; dates are set
        // through day selection instead.
        appBar.findViewById<ConstraintLayout>(R.id.events_filter_dates).apply { visibility = View.GONE }
        appBar.findViewById<LinearLayout>(R.id.events_filter_type_selector).apply { visibility = View.GONE }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_calendar, menu)

        resetMenuItem = menu.findItem(R.id.filter_reset)
        // Same visibility rule as refresh: shown only while the filter is active.
        resetMenuItem!!.isVisible = HistoryAdapter.filter.isActive()

        val filterMenu = menu.findItem(R.id.filter_button)
        filterIcon = filterMenu.actionView as ImageView
        filterIcon!!.setOnClickListener {
            // Toggles the app bar with animation and flips filterShown at once; appBarListener
            // sets it again when the state settles.
            appBar!!.setExpanded(!filterShown, true)
            filterShown = !filterShown
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Assumes an app bar was found on attach, since appBar!! throws otherwise.
        appBar!!.removeOnOffsetChangedListener(appBarListener)
        presenter?.restoreToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.calendar_today -> {
                    goToToday()
                    true
                }
                R.id.filter_reset -> {
                    resetFilters()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onDaySelected(date: Date) {
        // The same Calendar is changed in place, so startDate must be read after clearTime and
        // before setToEndOfDay; the filter then spans that one day.
        val calendar = Calendar.getInstance().apply { this.time = date }

        HistoryAdapter.filter.apply {
            enabled = true
            completed = true
            DateFormatter.clearTime(calendar)
            startDate = calendar.time
            DateFormatter.setToEndOfDay(calendar)
            endDate = calendar.time
            selectedIds.clear()

            profileIds.clear()
            // When getCurrentProfile returns -1, every profile's id is added; otherwise only the
            // current profile's id is added.
            if (AppPreferences.getCurrentProfile(context!!) == -1L)
                this.profileIds.addAll(HelperFactory.helper.profiles.map { it.id })
            else
                this.profileIds.add(AppPreferences.getCurrentProfile(context!!, true))
        }

        val arguments = Bundle().apply {
            // Marks the navigation as coming from the calendar.
            putBoolean("back_to_calendar_fragment", true)
        }

        // Teardown before leaving: the toolbar is restored, and the nulled presenter and removed
        // listener make resume rebuild both on return.
        presenter?.restoreToolbar()
        presenter = null

        appBar!!.removeOnOffsetChangedListener(appBarListener)

        (activity as MainActivity).navigateTo(true, arguments, true)
    }
}
