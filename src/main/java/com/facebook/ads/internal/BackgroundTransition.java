/*
 * Cross-fades a view's background between an off drawable and an on drawable using two prebuilt
 * TransitionDrawables, one for each direction. A Handler posts a BackgroundTransitionForwardEnd or
 * BackgroundTransitionReverseEnd runnable after the duration, which swaps in the plain end
 * drawable and sets the final state. For example, with a duration of 300, a forward call fades off
 * to on over 300 ms, and after 300 ms the background becomes the on drawable itself with state
 * ANIMATED.
 */
package com.facebook.ads.internal;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;

public class BackgroundTransition
    implements sn
{
  final View c;
  final Drawable d;
  final Drawable e;
  private final int b;
  private final Handler a = new Handler();
  sn.a_2 h = sn.a_2.REVERSE_ANIMATED;

  private TransitionDrawable f, g;

  public BackgroundTransition(View view, int duration, Drawable offDrawable, Drawable onDrawable)
  {
    this.b = duration;
    this.c = view;
    this.d = offDrawable;
    this.e = onDrawable;
    // f runs off to on and g runs on to off, so each direction starts its cross-fade from the
    // first layer.
    this.f = new TransitionDrawable(new Drawable[] { offDrawable, onDrawable });
    this.f.setCrossFadeEnabled(true);
    this.g = new TransitionDrawable(new Drawable[] { onDrawable, offDrawable });
    this.g.setCrossFadeEnabled(true);
    // The constructor installs f, which shows the off drawable until a transition starts and so
    // matches the starting REVERSE_ANIMATED state.
    lg.a(this.c, this.f);
  }

  @Override
  public void a() {
    // Dropping the pending end runnable keeps a stale run from overwriting the background after a
    // cancel.
    this.a.removeCallbacksAndMessages(null);
    this.f.resetTransition();
    this.g.resetTransition();
    // The state becomes REVERSE_ANIMATED only when it was ANIMATING; in every other state it
    // becomes ANIMATED, and the background drawable is left as it is.
    this.h = (this.h == sn.a_2.ANIMATING ? sn.a_2.REVERSE_ANIMATED : sn.a_2.ANIMATED);
  }

  @Override
  public final sn.a_2 b() {
    return this.h;
  }

  @Override
  public void a(boolean animated, boolean reverse) {
    if (reverse) {
      // Each call first removes any pending end runnable, so only the latest run's end can set the
      // final drawable and state.
      this.a.removeCallbacksAndMessages(null);
      if (animated) {
        this.h = sn.a_2.REVERSE_ANIMATING;
        lg.a(this.c, this.g);
        this.g.startTransition(this.b);
        // The delay equals the fade length, so the end runnable fires when the cross-fade should
        // be complete.
        this.a.postDelayed(new BackgroundTransitionReverseEnd(this), this.b);
      } else {
        lg.a(this.c, this.d);
        this.h = sn.a_2.REVERSE_ANIMATED;
      }
    }
    else {
      this.a.removeCallbacksAndMessages(null);
      if (animated) {
        this.h = sn.a_2.ANIMATING;

        lg.a(this.c, this.f);
        this.f.startTransition(this.b);
        this.a.postDelayed(new BackgroundTransitionForwardEnd(this), this.b);
      } else {
        lg.a(this.c, this.e);
        this.h = sn.a_2.ANIMATED;
      }
    }
  }
}
