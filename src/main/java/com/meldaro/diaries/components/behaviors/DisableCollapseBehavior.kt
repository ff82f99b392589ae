/*
 * Lets an app bar in a CoordinatorLayout be frozen: while collapse is disabled it refuses to start
 * nested scrolls and to be dragged, and otherwise it defers to the standard AppBarLayout.Behavior.
 * Dragging is only blocked once setCollapseDisabled has been called, since the drag callback is
 * installed there.
 */
package com.meldaro.diaries.components.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class DisableCollapseBehavior(
    context: Context,
    attrs: AttributeSet
) : AppBarLayout.Behavior(
    context,
    attrs
) {

    // While true, the app bar reacts neither to nested scrolling nor to dragging
    private var collapseDisabled: Boolean = false

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        appBarLayout: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // Short-circuits, so the base behavior never begins tracking a nested scroll while the
        // flag is set.
        return !collapseDisabled && super.onStartNestedScroll(
            coordinatorLayout,
            appBarLayout,
            directTargetChild,
            target,
            nestedScrollAxes,
            type
        )
    }

    fun setCollapseDisabled(disabled: Boolean) {
        this.collapseDisabled = disabled
        // The callback reads the field on every drag check, so it follows later flag changes; each
        // call replaces it with an equivalent callback.
        setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return !collapseDisabled
            }
        })
    }
}
