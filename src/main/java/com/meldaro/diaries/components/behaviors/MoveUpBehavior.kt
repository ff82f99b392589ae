/*
 * Hides a HideableFABMenu when the nested scrolling content moves toward its end and shows it
 * again when the content moves back. It accepts every nested scroll, so onNestedScroll sees all
 * movement, and it only acts while the menu is enabled.
 */
package com.meldaro.diaries.components.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.meldaro.diaries.components.other.fab.HideableFABMenu

class MoveUpBehavior : CoordinatorLayout.Behavior<View> {

    constructor() : super()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    public override fun onAttachedToLayoutParams(child: CoordinatorLayout.LayoutParams) {
        // Anchors the view to the bottom when its layout params give no gravity, so a declaration
        // without gravity still sits at the bottom edge.
        if (child.gravity == Gravity.NO_GRAVITY) {
            child.gravity = Gravity.BOTTOM
        }
    }

    /**
     * Accepting every scroll, on any axis, is what makes onNestedScroll get called at all.
     */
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

        // The cast throws ClassCastException if this behavior is attached to any other kind of
        // view.
        val hideableFABMenu = child as HideableFABMenu
        if (hideableFABMenu.isEnabled) {
            // Only consumed movement counts: positive dyConsumed means the content scrolled toward
            // its end, negative toward its start, and the isDisplayed and isHidden checks keep
            // hide and show from being repeated.
            if (dyConsumed > 0 && hideableFABMenu.isDisplayed) {
                hideableFABMenu.hide()

            } else if (dyConsumed < 0 && hideableFABMenu.isHidden) {
                hideableFABMenu.show()
            }
        }
    }

}
