/*
 * Maps each offset from an AppBarLayout to Expanded, Collapsed or Idle and calls onStateChanged
 * only when the state changes, not on every offset.
 */
package com.meldaro.diaries.appbar

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {
    enum class AppBarState {
        Expanded, Collapsed, Idle
    }

    /**
     * Starting at Idle means a first offset between the two ends produces no callback.
     */
    private var state = AppBarState.Idle
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (verticalOffset == 0) {
            if (state !== AppBarState.Expanded) {
                state = AppBarState.Expanded
                onStateChanged(appBarLayout, state)
            }
        } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            if (state !== AppBarState.Collapsed) {
                state = AppBarState.Collapsed
                onStateChanged(appBarLayout, state)
            }
        } else {
            if (state !== AppBarState.Idle) {
                state = AppBarState.Idle
                onStateChanged(appBarLayout, state)
            }
        }
    }

    open fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?) {}
}
