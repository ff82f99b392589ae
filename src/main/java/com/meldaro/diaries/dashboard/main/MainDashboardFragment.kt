/*
 * Shows the main dashboard as a list of widgets and handles what users do to events inside those
 * widgets. Loading runs through reloadWidgets, which posts to the fragment's handler. It then
 * starts a background LoadWidgetsTask or, if there is no list view yet, leaves pendingRefresh set
 * for setupViews to act on. The task reads WidgetCache off the main thread and passes the result
 * to showWidgets. Views are found through findCachedView, whose map is emptied when the view is
 * destroyed. Event edits are saved through the database helper, and only the affected widget
 * groups are refreshed.
 */
package com.meldaro.diaries.dashboard.main

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.appbar.AppBarStateListener
import com.meldaro.diaries.dashboard.adapter.WidgetAdapter as WidgetsAdapter
import com.meldaro.diaries.dashboard.adapter.WidgetDragCallback
import com.meldaro.diaries.dashboard.factory.WidgetCache
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.ui.base.BaseListFragment
import com.meldaro.diaries.fragments.share.ProfilesFragment
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.listeners.ProfileCallback
import com.meldaro.diaries.listeners.entity.EventActionListener
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditEventActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import com.meldaro.diaries.ui.dashboard.widgets.Widget
import com.meldaro.diaries.ui.dashboard.widgets.agenda.filter.mapping.status.EventsType
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport
import java.util.Date
import java.util.HashMap

/**
 * As a ProfileCallback it reloads every widget whenever a profile is selected.
 */
class MainDashboardFragment : BaseListFragment(), ProfileCallback {
    /**
     * Maps a view id to the view found for it in the current hierarchy; created on first lookup
     * and emptied in clearViewCache.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Set when a reload is requested before the list view exists; set from the start, as the
    // widgets are first loaded once the views exist
    private var pendingRefresh = true

    /**
     * Keeps this fragment's bottom edge matched to the app bar as it scrolls; the isAdded check
     * skips offsets that arrive after the fragment has left its activity.
     */
    private val appBarListener = object : AppBarStateListener() {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            super.onOffsetChanged(appBarLayout, verticalOffset)

            if (isAdded) {
                val v: View = requireView()
                val params: FrameLayout.LayoutParams = v.layoutParams as FrameLayout.LayoutParams
                // verticalOffset is 0 when the bar is expanded and negative as it collapses, so
                // with a 300px bar and a 56px toolbar the margin goes from 244 at full height down
                // to 0 when offset reaches -244.
                val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
                // Shrink the bottom margin as the app bar collapses
                params.bottomMargin = appBarLayout.height - toolbar.height + verticalOffset
                v.layoutParams = params
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_main

    /**
     * Called once the layout exists; every lookup below goes through findCachedView, so only the
     * first one for each id searches the hierarchy.
     */
    override fun setupViews() {
        setHasOptionsMenu(true)
        findCachedView<RecyclerViewEmptySupport>(R.id.main_dashboard)!!
            .progressBar = findCachedView<ContentLoadingProgressBar>(R.id.progress_bar)!!
        findCachedView<RecyclerViewEmptySupport>(R.id.main_dashboard)!!
            .emptyView = findCachedView<LinearLayout>(R.id.empty_view)!!
        findCachedView<RecyclerViewEmptySupport>(R.id.main_dashboard)!!.layoutAnimation =
            AnimationUtils
                .loadLayoutAnimation(context, R.anim.layout_animation_fall_down)
        // The adapter must be set before the ItemTouchHelper below, which reads it back from the
        // list.
        findCachedView<RecyclerViewEmptySupport>(R.id.main_dashboard)!!.setAdapter(
            WidgetsAdapter(
                requireActivity() as MainActivity,
                eventListener
            )
        )
        ItemTouchHelper(WidgetDragCallback(findCachedView<RecyclerView>(R.id.main_dashboard)!!.adapter as WidgetsAdapter))
            .attachToRecyclerView(findCachedView<RecyclerViewEmptySupport>(R.id.main_dashboard)!!)
        findCachedView<AppCompatTextView>(R.id.empty_view_text)!!
            .setText(R.string.main_list_empty)
        findCachedView<AppCompatImageView>(R.id.empty_view_image)!!
            .setImageResource(R.drawable.empty_list_main)

        // Covers reloads that were asked for before this view existed, as well as the first load.
        if (pendingRefresh) {
            reloadWidgets()
        }

        // Registered here and removed in onDetach.
        requireActivity().findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(
            appBarListener
        )
    }

    override fun hasCustomTitle(): Boolean {
        return true
    }

    override fun getTitle(): Int {
        return 0
    }

    override fun reloadWidgets() {
        // Posting defers the check, so it sees whether the list exists when the runnable runs, not
        // when the reload was asked for.
        getHandler().post(Runnable {
            if (findCachedView<RecyclerView>(R.id.main_dashboard) == null) {
                pendingRefresh = true
            } else {
                // LoadWidgetsTask does its read on a worker thread and calls showWidgets on the
                // main thread.
                AppUtils.executeInBackground(LoadWidgetsTask())
            }
        })
    }

    override fun onProfileSelected(profile: Profile) {
        reloadWidgets()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the hierarchy just destroyed; clearing them makes the next
        // view's lookups search its own hierarchy again.
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        requireActivity().findViewById<AppBarLayout>(R.id.app_bar).removeOnOffsetChangedListener(
            appBarListener
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The add-profile item is only added while this instance is the fragment shown in the
        // container, so another instance cannot add it to the menu.
        if (fragmentManager != null && fragmentManager!!.findFragmentById(R.id.container) === this) {
            inflater.inflate(R.menu.menu_add_profile, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Logs the navigation to analytics before opening the profile editor, and returns true to
        // consume the click; any other item goes to the base class.
        return if (item.itemId == R.id.edit_add_profile) {
            Analytics.trackEvent(
                requireContext(), "main_screen",
                AppUtils.createArgsBundle(
                    "navigate", "screen_profile"
                )
            )
            ProfilesFragment.launchProfileEditor(requireActivity())
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * A null entry counts as a miss, so a lookup that found nothing is tried again next time. With
     * no root view it returns null and stores nothing. The cast to T is unchecked, so asking for
     * the wrong type fails only where the result is used.
     */
    fun <T : View?> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = view
            if (v == null) {
                return null
            }
            v = v.findViewById(id)
            viewCache!![id] = v
        }
        return v as T?
    }

    /**
     * Hands the list to the adapter, then shows the list and hides the progress bar and empty
     * view.
     */
    private fun showWidgets(widgets: List<Widget>) {
        (findCachedView<RecyclerView>(R.id.main_dashboard)!!.adapter as WidgetsAdapter).setWidgets(
            widgets
        )
        findCachedView<ViewGroup>(R.id.main_dashboard)!!.visibility = View.VISIBLE
        findCachedView<RecyclerViewEmptySupport>(R.id.main_dashboard)!!.emptyView!!
            .visibility = View.GONE
        findCachedView<RecyclerViewEmptySupport>(R.id.main_dashboard)!!.progressBar!!
            .visibility = View.GONE
    }

    /**
     * Only the final result type is used; the progress type is declared but never published.
     */
    private inner class LoadWidgetsTask : AsyncTask<Void?, List<Widget>, List<Widget>>() {
        override fun doInBackground(vararg params: Void?): List<Widget> {
            return WidgetCache.getWidgets()
        }

        protected override fun onPostExecute(widgets: List<Widget>) {
            // A dashboard left before the load ends has no views to show them in; its next view
            // loads them again.
            if (view != null) showWidgets(widgets)
        }
    }

    private val eventListener: EventActionListener = object : EventActionListener {
        // Completed events open the event editor with the whole event as the extra. Any other
        // event opens the reminder editor with just its reminder's id, so such an event must have
        // a reminder.
        override fun onEventClick(event: Event, itemView: View) {
            if (event.isEventCompleted) {
                val intent = Intent(context, EditEventActivity::class.java)
                intent.putExtra("entity", event)
                requireContext().startActivity(intent)
                (requireContext() as Activity).overridePendingTransition(
                    R.anim.fragment_enter_new,
                    R.anim.fragment_exit_new
                )
            } else {
                val intent = Intent(context, EditReminderActivity::class.java)
                intent.putExtra("entity_id", event.reminder!!.id)
                requireContext().startActivity(intent)
                (requireContext() as Activity).overridePendingTransition(
                    R.anim.fragment_enter_new,
                    R.anim.fragment_exit_new
                )
            }
        }

        // Status is compared before and after the change. For example, deferring a pending event
        // to a later date that keeps the same status refreshes only that one group and saves the
        // event. If the status changes, onEventStatusChanged saves it and refreshes both groups.
        override fun onEventDateChanged(event: Event, date: Date) {
            val prevStatus = event.status!!
            if (event.isEventCompleted) {
                event.completed = date
            } else {
                event.defer(date)
            }
            val newStatus = event.status!!
            if (prevStatus == newStatus) {
                (findCachedView<RecyclerView>(R.id.main_dashboard)!!.adapter as WidgetsAdapter).refreshEventsWidgets(
                    EventsType.Factory.fromStatus(prevStatus)
                )
                HelperFactory.getHelper().updateEvent(event)
            } else {
                onEventStatusChanged(event, prevStatus, newStatus)
            }
        }

        override fun onEventDelete(event: Event) {
            // The status is read before the delete is confirmed, so the refresh targets the group
            // the event was shown in.
            val prevStatus = event.status!!
            // This fragment neither deletes nor saves anything itself.
            // ViewUtils.confirmDeleteEvent is given the refresh and decides when it runs.
            ViewUtils.confirmDeleteEvent(requireContext(), event) {
                (findCachedView<RecyclerView>(R.id.main_dashboard)!!.adapter as WidgetsAdapter).refreshEventsWidgets(
                    EventsType.Factory.fromStatus(prevStatus)
                )
            }
        }

        override fun onEventStatusChanged(
            event: Event,
            prevStatus: EventStatus,
            status: EventStatus
        ) {
            // Saves first, then refreshes the groups for both the old and the new status, so the
            // event leaves one list and appears in the other.
            HelperFactory.getHelper().updateEvent(event)
            (findCachedView<RecyclerView>(R.id.main_dashboard)!!.adapter as WidgetsAdapter).refreshEventsOfTypes(
                arrayListOf(
                    EventsType.Factory.fromStatus(prevStatus),
                    EventsType.Factory.fromStatus(status)
                )
            )
        }

        // Toggling completion flips the event's completed flag, which moves it to the opposite
        // status group. Calendar widgets are redrawn as well.
        override fun onEventCompletionToggled(event: Event) {
            // Read before the flip, since the flip changes the status this must capture.
            val prevStatus = event.status!!
            event.setEventCompleted(!event.isEventCompleted)
            // Reusing onEventStatusChanged saves the toggle and refreshes both groups. Calendar
            // widgets are refreshed as a separate step.
            onEventStatusChanged(event, prevStatus, event.status!!)
            (findCachedView<RecyclerView>(R.id.main_dashboard)!!.adapter as WidgetsAdapter).refreshCalendarWidgets()
        }

    }
}
