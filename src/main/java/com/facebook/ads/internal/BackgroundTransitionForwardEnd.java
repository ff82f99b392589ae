/*
 * Runs when a forward BackgroundTransition cross-fade completes: it marks the state ANIMATED and
 * sets the background to the plain on drawable e.
 */
package com.facebook.ads.internal;

class BackgroundTransitionForwardEnd
    implements Runnable
{
  final BackgroundTransition transition;

  BackgroundTransitionForwardEnd(BackgroundTransition transition)
  {
    this.transition = transition;
  }

  @Override
  public void run() {
    this.transition.h = sn.a_2.ANIMATED;
    lg.a(this.transition.c, this.transition.e);
  }
}
