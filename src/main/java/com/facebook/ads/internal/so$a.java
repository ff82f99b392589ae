package com.facebook.ads.internal;

class so$a
    implements Runnable
{
  final so transition;

  so$a(so transition)
  {
    this.transition = transition;
  }

  @Override
  public void run() {
    // Runs after a forward fade ends; marks it done and shows the final on drawable.
    this.transition.h = sn.a_2.ANIMATED;
    lg.a(this.transition.c, this.transition.e);
  }
}
