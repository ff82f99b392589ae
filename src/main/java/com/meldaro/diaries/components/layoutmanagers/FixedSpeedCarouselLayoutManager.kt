/*
 * Replaces the carousel manager's smooth scroll with a LinearSmoothScroller that moves the target
 * item to the offset the manager reports for it, at a speed tied to screen density.
 * smoothScrollToPosition builds the scroller, sets its target and starts it; once the target view
 * is laid out, the scroller asks the outer manager for that view's offset.
 */
package com.meldaro.diaries.components.layoutmanagers

import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.azoft.carousellayoutmanager.CarouselLayoutManager

class FixedSpeedCarouselLayoutManager : CarouselLayoutManager {
    constructor(orientationArg: Int, circleLayout: Boolean = false) : super(orientationArg, circleLayout)

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        // Speed example: at densityDpi 480, 100f / 480 ≈ 0.21 ms per pixel, so 480 px (one inch)
        // takes 100 ms.
        val scroller = object : LinearSmoothScroller(recyclerView?.context) {

            // Both axis overrides return the full centring offset and ignore snapPreference; the
            // axis the manager cannot scroll gets 0.
            override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
                if (!canScrollVertically()) {
                    return 0
                }
                // The qualified this reaches the outer carousel manager, because the anonymous
                // scroller has members of its own.
                return this@FixedSpeedCarouselLayoutManager.getOffsetForCurrentView(view)
            }

            override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
                if (!canScrollHorizontally()) {
                    return 0
                }
                return this@FixedSpeedCarouselLayoutManager.getOffsetForCurrentView(view)
            }

            // Constant speed of 100 ms per inch, independent of the scroll distance
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?) = 100f / (displayMetrics?.densityDpi)!!
        }

        // The target must be set before startSmoothScroll, which hands the scroller to the
        // RecyclerView to run.
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
