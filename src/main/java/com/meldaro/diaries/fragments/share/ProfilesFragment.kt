/*
 * Reuses the category list screen for profiles. It swaps in a ProfileSortAdapter whose rows can be
 * dragged through an ItemTouchHelper, loads profiles instead of categories, and routes the add
 * action to the profile editor. The progress bar is hidden, and the empty view's text and image
 * are cleared. Creating a profile goes through launchProfileEditor, which opens the editor only
 * for purchased or testing installs or while fewer than three profiles exist, and otherwise asks
 * MainActivity to show its paywall.
 */
package com.meldaro.diaries.fragments.share

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.adapters.ProfileSortAdapter
import com.meldaro.diaries.listeners.Consumer
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.ui.lists.TasksListFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditProfileActivity
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

class ProfilesFragment : CategoriesFragment() {

    /**
     * This is assigned in createAdapter. The drag callback reads it only when a drag starts, which
     * is after the assignment.
     */
    private lateinit var touchHelper: ItemTouchHelper

    @StringRes
    override fun getTitle(): Int {
        return R.string.navigation_menu_profiles
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (isVisible) {
            // The add action of the parent (edit_add), whose handler opens the profile editor here.
            inflater.inflate(R.menu.menu_add, menu)
        }
    }

    override fun setupViews() {
        // The parent setup calls the createAdapter and refreshList overrides below; the view
        // changes that follow run after the list load has been posted.
        super.setupViews()

        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar).visibility = View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.empty_view_text).text = ""
        // Resource id 0 clears the image rather than loading a drawable.
        requireView().findViewById<AppCompatImageView>(R.id.empty_view_image).setImageResource(0)
    }

    override fun createAdapter(): RecyclerView.Adapter<*>? {
        // activity!! requires the fragment to be attached. Each drag request from a row handle is
        // forwarded to touchHelper.
        val adapter = ProfileSortAdapter(activity!!, R.layout.item_profile, dragCallback = object : TasksListFragment.OnDragStartListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                touchHelper.startDrag(viewHolder)
            }
        })
        // The helper is attached to the recycler before the parent's setupViews sets this adapter
        // on it. The swipe callback wraps the same adapter instance.
        touchHelper = ItemTouchHelper(TasksListFragment.TaskSwipeCallback(adapter))
        touchHelper.attachToRecyclerView(requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler))
        // Selecting a profile forwards it to the adapter's own edit action through
        // ProfileSelectListener.
        adapter.setProfileListener(ProfileSelectListener(adapter))
        return adapter
    }

    override fun refreshList() {
        rootView().post {
            // The cast matches the adapter built in createAdapter. Unlike the parent's populate,
            // the profiles are passed to replaceItems.
            val adapter = requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).adapter as ProfileSortAdapter
            adapter.replaceItems(HelperFactory.helper.profiles)
        }
    }

    override fun openEditCategory() {
        // The parent's edit_add handler calls this method, so adding a profile goes through the
        // limit check in launchProfileEditor.
        launchProfileEditor(activity!!)
    }

    internal class ProfileSelectListener(private val adapter: ProfileSortAdapter) : Consumer<Profile> {

        override fun accept(profile: Profile) {
            adapter.startEditActivity(profile)
        }
    }

    companion object {

        fun launchProfileEditor(activity: Activity) {
            // For example, an unpaid, non-testing install with 2 profiles gets the editor, while
            // one with 3 gets the paywall. The paywall branch requires the activity to be a
            // MainActivity, and the result comes back to the activity under request code 101.
            if (AppPreferences.isPurchased(activity) || HelperFactory.helper.profilesCount < 3 || AppPreferences.isTesting(activity)) {
                val editIntent = Intent(activity, EditProfileActivity::class.java)
                activity.startActivityForResult(editIntent, 101)
            } else {
                (activity as MainActivity)
                    .showPaywall()
            }
        }
    }
}
