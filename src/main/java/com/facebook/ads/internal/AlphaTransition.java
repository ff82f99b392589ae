/*
 * Fades a view between alpha 0, the reverse end, and alpha 1, the forward end, either at once or
 * through the view's ViewPropertyAnimator over the given duration, and tracks a sn.a_2 state that
 * starts at REVERSE_ANIMATED. An animated run hands its end and its cancel to
 * AlphaTransitionForwardListener or AlphaTransitionReverseListener, which write the final state
 * back into the package-visible fields d and e. When c is set, lg.d runs before every forward move
 * and lg.e once the view reaches alpha 0.
 */
package com.facebook.ads.internal;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class AlphaTransition
    implements sn
{
  final View b;
  final boolean c;
  ViewPropertyAnimator d;
  sn.a_2 e = sn.a_2.REVERSE_ANIMATED;
  private final int a;

  public AlphaTransition(View view, int duration, boolean toggleVisibility)
  {
    this.a = duration;
    this.b = view;
    this.c = toggleVisibility;
  }

  @Override
  public void a() {
    // Cancelling d triggers the cancel callback of the active listener, which snaps the view back
    // to the alpha and state the run started from.
    this.b.clearAnimation();
    if (this.d != null)
      this.d.cancel();
  }

  @Override
  public final sn.a_2 b()
  {
    return this.e;
  }

  @Override
  public void a(boolean animated, boolean reverse) {
    if (reverse) {
      this.e = sn.a_2.REVERSE_ANIMATING;
      if (animated) {
        this.d = this.b.animate().alpha(0.0F).setDuration(this.a).setListener(new AlphaTransitionReverseListener(this));
      }
      else
      {
        this.b.setAlpha(0.0F);
        if (this.c) {
          lg.e(this.b);
        }
        this.e = sn.a_2.REVERSE_ANIMATED;
      }
    } else {
      // lg.d is called before the fade starts, so it runs whether or not the move is animated.
      this.e = sn.a_2.ANIMATING;
      if (this.c) {
        lg.d(this.b);
      }
      if (animated) {
        this.d = this.b.animate().alpha(1.0F).setDuration(this.a).setListener(new AlphaTransitionForwardListener(this));
      }
      else
      {
        this.b.setAlpha(1.0F);
        this.e = sn.a_2.ANIMATED;
      }
    }
  }
}
