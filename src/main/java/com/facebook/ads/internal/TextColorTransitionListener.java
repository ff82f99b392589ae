/*
 * Listens to one TextColorTransition colour run and keeps that run's from and to colours: a normal
 * end sets the final state, and a cancel snaps the text back to the starting colour.
 */
package com.facebook.ads.internal;

import android.animation.Animator;

class TextColorTransitionListener
    implements Animator.AnimatorListener
{
  final TextColorTransition transition;
  final int fromColor;
  final int toColor;

  TextColorTransitionListener(TextColorTransition transition, int fromColor, int toColor)
  {
    this.transition = transition;
    this.fromColor = fromColor;
    this.toColor = toColor;
  }

  @Override
  public void onAnimationStart(Animator animation)
  {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // A run that started at c was forward, so it ends ANIMATED; every other run ends
    // REVERSE_ANIMATED.
    this.transition.e = (this.fromColor == this.transition.c ? sn.a_2.ANIMATED : sn.a_2.REVERSE_ANIMATED);
    if (this.transition.f != null) {
      this.transition.f.removeAllListeners();
      this.transition.f = null;
    }
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    // Swapping the arguments makes the instant path set fromColor; for a cancelled forward run
    // from c to d, the text returns to c with state REVERSE_ANIMATED.
    this.transition.b(this.toColor, this.fromColor, false);
    if (this.transition.f != null) {
      this.transition.f.removeAllListeners();
      this.transition.f = null;
    }
  }

  @Override
  public void onAnimationRepeat(Animator animation)
  {
  }
}
