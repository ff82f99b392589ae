/*
 * Completes a forward fade started by AlphaTransition: a normal end marks it ANIMATED, while a
 * cancel snaps the view back to alpha 0, calls lg.e when c is set, and marks it REVERSE_ANIMATED.
 */
package com.facebook.ads.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AlphaTransitionForwardListener
    extends AnimatorListenerAdapter
{
  final AlphaTransition transition;

  AlphaTransitionForwardListener(AlphaTransition transition)
  {
    this.transition = transition;
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    if (this.transition.c) {
      lg.e(this.transition.b);
    }
    this.transition.b.setAlpha(0.0F);
    this.transition.e = sn.a_2.REVERSE_ANIMATED;
    // Detaching the listener and clearing d keeps later callbacks of this run from changing the
    // state a new run sets.
    if (this.transition.d != null) {
      this.transition.d.setListener(null);
      this.transition.d = null;
    }
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    this.transition.e = sn.a_2.ANIMATED;
    if (this.transition.d != null) {
      this.transition.d.setListener(null);
      this.transition.d = null;
    }
  }
}
