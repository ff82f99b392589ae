/*
 * Hides a FloatingActionButton while the nested scrolling content moves toward its end and shows
 * it again when the content moves back. Every nested scroll is accepted, and the choice rests on
 * the button's current visibility rather than on stored state.
 */
package com.meldaro.diaries.components.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MoveUpHistoryBehavior : CoordinatorLayout.Behavior<View> {

    /**
     * Sets the button to INVISIBLE once hidden, so it keeps its space in the layout, and
     * onNestedScroll then sees a non-VISIBLE button it can show again.
     */
    class HideFabListener : FloatingActionButton.OnVisibilityChangedListener() {
        override fun onHidden(fab: FloatingActionButton?) {
            super.onHidden(fab)
            fab?.visibility = View.INVISIBLE
        }
    }

    constructor() : super()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int
    ) = true

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        super.onNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type
        )
        // The cast throws ClassCastException if this behavior is attached to a view that is not a
        // FloatingActionButton.
        val fab = child as FloatingActionButton
        // Only a VISIBLE button is hidden, while any other state, INVISIBLE or GONE, is shown
        // again on a negative consumed scroll.
        if (dyConsumed > 0 && fab.visibility == View.VISIBLE) {
            fab.hide(HideFabListener())
        } else if (dyConsumed < 0 && fab.visibility != View.VISIBLE) {
            fab.show()
        }
    }
}
