/*
 * Shows a scrollable, paged list of events for the Reminder passed in the fragment arguments under
 * "entity". The adapter is built in onAttach and bound to the recycler in setupViews. A scroll
 * listener asks it for the next page when the user nears the end of the list, and onDestroyView
 * cancels any load still running. Subclasses can swap the data source through createAdapter and
 * turn off the first automatic load through isAutoLoadEnabled.
 */
package com.meldaro.diaries.dashboard.main

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.adapters.ReminderEventsSource
import com.meldaro.diaries.listeners.Refreshable
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.ui.base.BaseListFragment
import com.meldaro.diaries.habitstracker.R
import kotlinx.android.synthetic.main.fragment_history.*

open class EntityListFragment : BaseListFragment(), Refreshable {

    // Assigned in onAttach, so it already exists when setupViews runs and when the scroll listener
    // first fires.
    private lateinit var adapter: HistoryAdapter

    override fun getTitle() = R.string.general_multiple_events

    override fun refresh() {
        entity_recycler.startLayoutAnimation()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        adapter = createAdapter()
    }

    override fun onDestroyView() {
        // Cancelled before super tears down the view, so a late page result does not reach a
        // recycler that is gone.
        adapter.cancelLoading()
        super.onDestroyView()
    }

    override fun setupViews() {
        entity_recycler.progressBar = progress_bar
        entity_recycler.emptyView = empty_view

        fab_history.visibility = View.GONE

        val lm = entity_recycler.layoutManager as LinearLayoutManager
        entity_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val totalItemCount = lm.itemCount
                val lastVisibleItem = lm.findLastVisibleItemPosition()

                // A page loads when the last visible row is within two of the end. For example,
                // with 20 items and row 18 visible, 20 <= 20 triggers it.
                if (!adapter.loading && !adapter.isPortionLoaded() && totalItemCount <= lastVisibleItem + 2) {

                    // Set before posting, so the many scroll events fired while the delay runs do
                    // not queue duplicate loads.
                    adapter.loading = true

                    recyclerView.postDelayed(
                        { adapter.loadNextPage() },
                        100
                    )
                }
            }
        })

        empty_view_text.setText(R.string.events_list_empty)
        empty_view_image.setImageDrawable(null)

        entity_recycler.setAdapter(adapter)

        // When this returns false, the list stays unloaded until refreshAdapter is called.
        if (isAutoLoadEnabled()) {
            refreshAdapter()
        }
    }

    override fun refreshAdapter() {
        // Posted rather than run inline, so the reset happens after the current setup or layout
        // pass finishes.
        getHandler().post {
            (entity_recycler.adapter as HistoryAdapter).resetAndReload()
            entity_recycler.scheduleLayoutAnimation()
        }
    }

    override fun getLayoutId() = R.layout.fragment_history

    protected open fun createAdapter(): HistoryAdapter {
        // Throws if the argument is absent or not a Reminder, so callers must put one under
        // "entity".
        val entity = (arguments?.getSerializable("entity")) as Reminder
        return ReminderEventsSource(context!!, entity.id, this)
    }

    open fun isAutoLoadEnabled() = true
}
