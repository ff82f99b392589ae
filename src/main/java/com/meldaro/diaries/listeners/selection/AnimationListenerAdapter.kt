package com.meldaro.diaries.listeners.selection

import android.view.animation.Animation

/**
 * Does nothing on any animation callback; subclasses override only the ones they need.
 */
open class AnimationListenerAdapter : Animation.AnimationListener {

    /**
     * Empty bodies mean overrides need no super call and unused callbacks cost nothing.
     */
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
