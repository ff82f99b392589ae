/*
 * Runs when a reverse BackgroundTransition cross-fade completes: it marks the state
 * REVERSE_ANIMATED and sets the background to the plain off drawable d.
 */
package com.facebook.ads.internal;

class BackgroundTransitionReverseEnd
    implements Runnable
{
  final BackgroundTransition transition;

  BackgroundTransitionReverseEnd(BackgroundTransition transition)
  {
    this.transition = transition;
  }

  @Override
  public void run() {
    this.transition.h = sn.a_2.REVERSE_ANIMATED;
    lg.a(this.transition.c, this.transition.d);
  }
}
