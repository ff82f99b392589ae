/*
 * A floating actions menu that animates itself in and out through a FabVisibilityAnimator, which
 * both constructors create. hide collapses an expanded menu before scaling it away. isHidden and
 * isDisplayed read only the current visibility, so while an animation runs they report the state
 * from before it ends.
 */
package com.meldaro.diaries.components.other.fab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.getbase.floatingactionbutton.FloatingActionsMenu

class HideableFABMenu : FloatingActionsMenu {

    /**
     * Set in every constructor, so show and hide can use it with !!.
     */
    private var visibilityAnimator: FabVisibilityAnimator? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAnimator()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAnimator()
    }

    private fun initAnimator() {
        visibilityAnimator = FabVisibilityAnimator(this)
    }

    fun show() {
        visibilityAnimator!!.show()
    }

    fun hide() {
        if (isExpanded) {
            collapse()
        }
        visibilityAnimator!!.hide()
    }

    val isHidden: Boolean
        get() = visibility != View.VISIBLE

    val isDisplayed: Boolean
        get() = visibility == View.VISIBLE

}
