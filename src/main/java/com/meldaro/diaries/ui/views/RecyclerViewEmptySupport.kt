/*
 * RecyclerView that switches between itself and an optional empty view as its adapter's item count
 * changes. setAdapter moves one shared observer from the old adapter to the new one. That
 * observer's callbacks hide the progress bar and swap which view is visible.
 */
package com.meldaro.diaries.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation

import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewEmptySupport @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    var emptyView: View? = null
    var progressBar: ContentLoadingProgressBar? = null

    /**
     * Handles only change, insert and remove notifications. The state is not computed when an
     * adapter is set, only once that adapter sends one of these notifications.
     */
    private val adapterObserver: AdapterDataObserver = object : AdapterDataObserver() {

        override fun onChanged() = updateEmptyState()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyState()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyState()

        private fun updateEmptyState() {
            progressBar?.hide()

            // Without both an adapter and an empty view, visibility is left as it is, though the
            // progress bar has already been hidden.
            adapter?.let { adapter ->
                emptyView?.let { emptyView ->
                    if (adapter.itemCount == 0) {
                        // Fades the empty view from 10% to full opacity over 500 ms after a 50 ms
                        // delay. fillAfter keeps it opaque once the animation ends.
                        val anim = AlphaAnimation(0.1f, 1.0f).apply {
                            duration = 500
                            startOffset = 50
                            fillAfter = true
                        }
                        emptyView.visibility = View.VISIBLE
                        emptyView.startAnimation(anim)
                        visibility = View.GONE
                    } else {
                        emptyView.clearAnimation()
                        emptyView.visibility = View.GONE
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        getAdapter()?.unregisterAdapterDataObserver(adapterObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(adapterObserver)
    }
}
