/*
 * Completes a reverse fade started by AlphaTransition: a normal end calls lg.e when c is set and
 * marks it REVERSE_ANIMATED, while a cancel restores alpha 1, calls lg.d when c is set, and marks
 * it ANIMATED.
 */
package com.facebook.ads.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AlphaTransitionReverseListener
    extends AnimatorListenerAdapter
{
  final AlphaTransition transition;

  AlphaTransitionReverseListener(AlphaTransition transition)
  {
    this.transition = transition;
  }

  @Override
  public void onAnimationCancel(Animator animation)
  {
    if (this.transition.c) {
      lg.d(this.transition.b);
    }
    this.transition.b.setAlpha(1.0F);
    this.transition.e = sn.a_2.ANIMATED;
    // Detaching the listener and clearing d keeps later callbacks of this run from changing the
    // state a new run sets.
    if (this.transition.d != null) {
      this.transition.d.setListener(null);
      this.transition.d = null;
    }
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (this.transition.c) {
      lg.e(this.transition.b);
    }
    this.transition.e = sn.a_2.REVERSE_ANIMATED;
    if (this.transition.d != null) {
      this.transition.d.setListener(null);
      this.transition.d = null;
    }
  }
}
