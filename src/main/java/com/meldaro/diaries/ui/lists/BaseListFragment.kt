/*
 * A base for list screens that keeps the fragment's bottom margin in step with the activity's
 * collapsing app bar. It also links a RecyclerViewEmptySupport to its progress bar and empty-state
 * views, and caches view lookups by ID. The app-bar offset listener is added in onAttach, or in
 * setupViews if the app bar was not found then, and is removed in onDetach. Subclasses supply
 * refreshList, the empty message and profile handling; resume() and onProfileSelected forward to
 * these.
 */
package com.meldaro.diaries.ui.lists

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.material.appbar.AppBarLayout
import com.meldaro.diaries.R
import com.meldaro.diaries.appbar.AppBarStateListener
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.listeners.ProfileCallback
import com.meldaro.diaries.listeners.lifecycle.Resumable
import com.meldaro.diaries.ui.base.BaseFragment
import com.meldaro.diaries.ui.views.RecyclerViewEmptySupport

/**
 * Base fragment for entities
 */
abstract class BaseListFragment : BaseFragment(), ProfileCallback, Resumable {

    private var appBarLayout: AppBarLayout? = null
    private var viewCache: HashMap<Int, View>? = null

    private val offsetListener = object : AppBarStateListener() {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            super.onOffsetChanged(appBarLayout, verticalOffset)

            // Offset callbacks can arrive while the fragment is not added, so the margin is only
            // changed when isAdded is true.
            if (isAdded) {
                // Set margin to fill layouts below
                val layoutParams = view!!.layoutParams as FrameLayout.LayoutParams
                // verticalOffset is 0 when the bar is fully expanded and negative while it
                // collapses. With an app bar of 300, a toolbar of 100 and an offset of 0, the
                // margin is 200; at an offset of -200 it falls to 0. The parent must give
                // FrameLayout.LayoutParams.
                val offset = appBarLayout.height - activity!!.findViewById<Toolbar>(R.id.toolbar).height + verticalOffset
                layoutParams.bottomMargin = offset
                view!!.layoutParams = layoutParams
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener registered here is passed to removeOnOffsetChangedListener again in onDetach.
        appBarLayout = activity!!.findViewById(R.id.app_bar)
        appBarLayout?.addOnOffsetChangedListener(offsetListener)
    }

    override fun onDetach() {
        super.onDetach()

        appBarLayout!!.removeOnOffsetChangedListener(offsetListener)
    }

    override fun resume() {
        refreshList()
    }

    override fun onProfileSelected(profile: Profile) = onProfileChanged(profile)

    abstract fun onProfileChanged(profile: Profile)

    abstract fun isListEnabled(): Boolean

    override fun setupViews() {
        // Removing the listener before adding it again stops it from being registered twice on the
        // same AppBarLayout.
        if (appBarLayout == null) {
            appBarLayout = activity!!.findViewById(com.meldaro.diaries.habitstracker.R.id.app_bar)
            appBarLayout!!.removeOnOffsetChangedListener(offsetListener)
            appBarLayout!!.addOnOffsetChangedListener(offsetListener)
        }

        (findCachedView(R.id.entity_recycler) as RecyclerViewEmptySupport).progressBar = findCachedView(R.id.progress_bar) as ContentLoadingProgressBar
        (findCachedView(R.id.entity_recycler) as RecyclerViewEmptySupport).emptyView = findCachedView(R.id.empty_view) as LinearLayout
        (findCachedView(R.id.empty_view_text) as AppCompatTextView).setText(getEmptyMessageRes())
        // Every subclass shows the same empty-state image; only the text changes, via
        // getEmptyMessageRes().
        val imageView: AppCompatImageView = findCachedView(R.id.empty_view_image) as AppCompatImageView
        imageView.setImageResource(com.meldaro.diaries.habitstracker.R.drawable.empty_list_reminders)
    }

    /**
     * String resource shown when the list is empty
     */
    abstract fun getEmptyMessageRes(): Int

    /**
     * 0 means this base class supplies no title resource.
     */
    override fun getTitle() = 0

    /**
     * Reload data
     */
    abstract fun refreshList()

    override fun onDestroyView() {
        super.onDestroyView()
        onViewsDestroyed()
    }

    override fun onViewsDestroyed() {
        // Cached views belong to the hierarchy that was just destroyed, so they are dropped before
        // a new view can be created.
        viewCache?.clear()
    }

    override fun getLayoutId(): Int
        = com.meldaro.diaries.habitstracker.R.layout.fragment_entity

    /**
     * The map is created on first use. A miss calls getView().findViewById and stores the result.
     * If there is no view or the ID is not found, it returns null without caching, so the next
     * call looks again.
     */
    open fun findCachedView(key: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![key]
        if (view == null) {
            view = getView()?.findViewById<View>(key) ?: return null
            viewCache!![key] = view
        }
        return view
    }
}
