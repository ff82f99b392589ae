/*
 * Shows and hides a view with a 300 ms scale animation and sets its final visibility when the
 * animation ends. show and hide use the showing and hiding flags to ignore a repeated call while
 * an animation in the same direction runs, but an opposite call interrupts it. animateScale stops
 * any running animation first. A plain view scales about its centre. A ViewGroup pivots on a point
 * half its first child's width in from the end edge and half that child's height up from the
 * bottom.
 */
package com.meldaro.diaries.components.other.fab

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.listeners.selection.AnimationListenerAdapter

class FabVisibilityAnimator(private val view: View) {

    /**
     * At most one of these is true, and only while an animation runs; onAnimationEnd clears both.
     */
    private var showing: Boolean = false
    private var hiding: Boolean = false

    private fun animateScale(from: Float, to: Float, visibilityChangeAfterAnimation: Int) {
        // Stops any running scale before the new one starts.
        if (view.animation != null) {
            view.animation.cancel()
        }

        var pivotX = 0.5f
        var toPivotX = 0.5f
        var pivotY = 0.5f
        var toPivotY = 0.5f

        if (view is ViewGroup) {
            val rtl = ViewUtils.Animations.isLayoutRtl(view)
            val label = view.getChildAt(0)
            // Example: left-to-right view 200 wide and 56 tall with a 40×40 first child gives
            // toPivotX = 200 - 20 = 180, pivotX = 0.9, toPivotY = 56 - 20 = 36, pivotY ≈ 0.64.
            toPivotX = label.width / 2f
            if (!rtl) {
                toPivotX = view.width - toPivotX
            }

            pivotX = toPivotX / view.width
            toPivotY = view.height - view.getChildAt(0).height / 2f

            pivotY = toPivotY / view.height
        }

        // RELATIVE_TO_SELF makes the pivots fractions of the view's own size.
        val animation = ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY)

        animation.duration = 300L
        animation.interpolator = LinearOutSlowInInterpolator()
        // fillAfter holds the end scale until onAnimationEnd sets the visibility and clears the
        // animation.
        animation.fillAfter = true

        animation.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationStart(animation: Animation) {
                val rtl = ViewUtils.Animations.isLayoutRtl(view)
            }

            override fun onAnimationEnd(animation: Animation) {
                view.visibility = visibilityChangeAfterAnimation
                hiding = false
                showing = false
                view.clearAnimation()
            }

        })

        view.startAnimation(animation)
    }

    fun hide() {
        // Returns early when the view is already not visible and no show is running, or when a
        // hide is already running; a hide during a show goes ahead.
        if ((view.visibility != View.VISIBLE && !showing) || hiding) return
        hiding = true
        showing = false
        animateScale(1f, 0f, View.INVISIBLE)
    }

    fun show() {
        // Mirrors hide: skips when the view is visible with no hide running, or when a show is
        // already running.
        if ((view.visibility == View.VISIBLE && !hiding) || showing) return
        hiding = false
        showing = true
        animateScale(0f, 1f, View.VISIBLE)
    }
}
