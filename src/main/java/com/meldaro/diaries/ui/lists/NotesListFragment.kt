/*
 * Shows notes in a paged list that switches between a normal and a compact view mode stored in
 * AppPreferences, with a divider drawn only in normal mode. setupViews installs the paged adapter,
 * the empty image, the progress bar and the layout animation, then calls refreshList, which posts
 * updateList through getHandler(). updateList syncs the divider with the stored mode, re-registers
 * the scroll listener and reloads the adapter. animationPending is shared state: profile changes
 * and view-mode toggles set it, and the adapter's data-ready callback plays the layout animation
 * once and then clears it.
 */
package com.meldaro.diaries.ui.lists

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.animation.AnimationUtils
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.recycler.adapters.note.PagedNoteAdapter as NotesAdapter
import com.meldaro.diaries.listeners.Refreshable
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

class NotesListFragment : BaseListFragment() {

    /**
     * Non-null exactly while a divider is attached, so the same instance can later be removed and
     * a second one is never stacked.
     */
    private var itemDecoration: DividerItemDecoration? = null
    /**
     * Starts true so the first data load after the views are set up is animated.
     */
    private var animationPending: Boolean = true
    /**
     * One instance is kept so that removeOnScrollListener in updateList can find and drop the
     * earlier registration.
     */
    private val scrollListener = NotesScrollListener()

    /**
     * The icon reflects the mode currently stored, so it must be read after any change to the
     * preference.
     */
    @DrawableRes
    private fun getViewTypeIcon(context: Context): Int {
        val normal = AppPreferences.isNotesViewModeNormal(context)
        return if (normal) R.drawable.ic_view_normal else R.drawable.ic_view_compact
    }

    override fun getEmptyMessageRes() = R.string.notes_list_empty

    fun updateList() {
        val normal = AppPreferences.isNotesViewModeNormal(context!!)
        val recyclerView = view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler)
        if (normal) {
            if (itemDecoration == null) {
                itemDecoration = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
                itemDecoration?.setDrawable(
                        ContextCompat.getDrawable(
                                context!!,
                                R.drawable.divider_notes_normal
                        )!!
                )
                recyclerView.addItemDecoration(itemDecoration!!)
            }
        } else if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration!!)
            itemDecoration = null
        }
        // Removing before adding keeps a single registration no matter how often updateList runs.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
        // This cast relies on setupViews having installed a NotesAdapter on this recycler view.
        val adapter = recyclerView.adapter as NotesAdapter
        adapter.reload()
    }

    override fun onProfileChanged(profile: Profile) {
        // Set before the refresh so the data reloaded for the new profile plays the layout
        // animation.
        animationPending = true
        getHandler().post { refreshList() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val currentFragment = fragmentManager?.findFragmentById(R.id.container)
        // The change-view item is added only while this fragment is the one in R.id.container, so
        // an attached fragment that is not in that container adds no menu item.
        if (currentFragment == this) {
            inflater.inflate(R.menu.menu_change_view, menu)
            val item = menu.findItem(R.id.change_view)
            item.setIcon(getViewTypeIcon(context!!))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val normal = AppPreferences.isNotesViewModeNormal(context!!)
        return when (item.itemId) {
            R.id.change_view -> {
                animationPending = true
                // Flips the stored mode; every later read, including the icon and the divider
                // check, sees the new value.
                AppPreferences.setNotesViewModeNormal(context!!, !normal)
                item.setIcon(getViewTypeIcon(context!!))
                val recyclerView = view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler)
                // Rebinds the existing rows after the mode flip.
                recyclerView.adapter!!.notifyDataSetChanged()
                // Same divider rule as in updateList, based on the value just written.
                if (AppPreferences.isNotesViewModeNormal(context!!)) {
                    if (itemDecoration == null) {
                        itemDecoration = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
                        itemDecoration?.setDrawable(
                                ContextCompat.getDrawable(context!!, R.drawable.divider_notes_normal)!!
                        )
                        recyclerView.addItemDecoration(itemDecoration!!)
                    }
                } else if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration!!)
                    itemDecoration = null
                }
                // The posted updateList finds the divider already in sync and reloads the adapter,
                // whose data-ready callback then animates because animationPending was set above.
                refreshList()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setupViews() {
        super.setupViews()
        setHasOptionsMenu(true)
        val recyclerView = view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler)
        // dataReadyListener is a property initializer, so it is already set when setupViews runs.
        recyclerView.adapter = NotesAdapter(
                context!!,
                activity!!, dataReadyListener
        )
        val emptyView = view!!.findViewById<AppCompatImageView>(R.id.empty_view_image)
        emptyView.setImageResource(R.drawable.empty_list_notes)
        view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).progressBar =
                view!!.findViewById<ContentLoadingProgressBar>(R.id.progress_bar)
        val animation = AnimationUtils.loadLayoutAnimation(
                context,
                R.anim.layout_animation_fall_down
        )
        view!!.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).layoutAnimation = animation
        refreshList()
    }

    override fun refreshList() {
        // Deferred through getHandler().post rather than run inline.
        getHandler().post { updateList() }
    }

    override fun isListEnabled() = true

    private val dataReadyListener: Refreshable = object : Refreshable {
        override fun refresh() {
            // One-shot: later page loads call refresh again but do not replay the animation until
            // something sets the flag again.
            if (animationPending) {
                animationPending = false
                // If the view is already gone, the safe calls make this a no-op, though the flag
                // is still cleared.
                val recyclerView = view?.findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler)
                recyclerView?.scheduleLayoutAnimation()
            }
        }
    }

    // Requests the next page once the list is scrolled close to its last item.
    private class NotesScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager

            val totalItemCount = layoutManager!!.itemCount
            val lastVisibleItem: Int = (layoutManager as LinearLayoutManager)
                    .findLastVisibleItemPosition()

            val adapter = recyclerView.adapter as NotesAdapter
            // Fires when the last visible position is within two of the end: with 20 items,
            // position 18 gives 20 <= 20 and loads, position 17 gives 20 <= 19 and does not; the
            // isLoading and isPortionLoaded checks stop duplicate or needless requests.
            if (!adapter.isLoading && !adapter.isPortionLoaded &&
                    totalItemCount <= lastVisibleItem + 2) {

                // Posting runs loadNextPage after this scroll callback returns, since RecyclerView
                // does not allow adapter changes during a scroll callback.
                recyclerView.post(LoadMoreTask(adapter))
            }
        }

        private class LoadMoreTask(private val adapter: NotesAdapter) : Runnable {
            override fun run() {
                adapter.loadNextPage()
            }
        }
    }
}
