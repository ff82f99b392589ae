/*
 * Shows the category list in a shared list layout and offers an add action that opens the category
 * editor. setupViews configures the recycler, attaches the adapter from createAdapter and then
 * loads data, and resume reloads it. createAdapter, refreshList and openEditCategory are open so a
 * subclass can swap in its own adapter, data source and editor. refreshList casts the attached
 * adapter to the type this class creates, so overriding one of them needs a matching override of
 * the other.
 */
package com.meldaro.diaries.fragments.share

import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.listeners.lifecycle.Resumable
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.ui.base.BaseFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.activities.edit.EditCategoryActivity
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

open class CategoriesFragment :
    BaseFragment(),
    Resumable {

    @StringRes
    override fun getTitle(): Int {
        return R.string.navigation_menu_categories
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.fragment_list
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // A fragment that is not visible contributes no add item to the menu.
        if (isVisible) {
            inflater.inflate(R.menu.menu_add, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // edit_add comes from menu_add, inflated in onCreateOptionsMenu.
        return if (item.itemId == R.id.edit_add) {
            openEditCategory()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun resume() {
        refreshList()
    }

    override fun setupViews() {
        setHasOptionsMenu(true)

        requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).setPadding(0, 0, 0, 0)
        // The recycler is given the progress bar and empty view from the same layout.
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler)
            .progressBar = requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler)
            .emptyView = requireView().findViewById<LinearLayout>(R.id.empty_view)

        requireView().findViewById<AppCompatTextView>(R.id.empty_view_text).setText(R.string.categories_list_empty)
        requireView().findViewById<AppCompatImageView>(R.id.empty_view_image)
            .setImageResource(R.drawable.empty_list_category)

        // The adapter must be attached before refreshList runs, because refreshList reads it back
        // from the recycler and casts it.
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).adapter = createAdapter()

        requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).layoutAnimation =
            AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down)
        // The fall-down animation runs on the next layout pass, when the rows first appear.
        requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).scheduleLayoutAnimation()

        refreshList()
    }

    protected open fun createAdapter(): RecyclerView.Adapter<*>? {
        // context!! throws if the fragment is not attached when the adapter is created.
        return CategoriesAdapter(context!!)
    }

    protected open fun refreshList() {
        // The load is posted to the root view and runs later, not inline. The lambda looks up the
        // adapter again when it runs, so it uses whatever adapter is attached at that time.
        rootView().post {
            val adapter = requireView().findViewById<RecyclerViewEmptySupport>(R.id.entity_recycler).adapter as CategoriesAdapter
            // Every category from the database helper is handed to the adapter in a single call.
            adapter.populate(HelperFactory.helper.categories)
        }
    }

    protected open fun openEditCategory() {
        val intent = Intent(context, EditCategoryActivity::class.java)
        startActivity(intent)
    }
}
