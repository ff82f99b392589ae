/*
 * Expands or collapses a view by writing its LayoutParams height, either at once or with a
 * ValueAnimator that steps an int height over the given duration. Forward calls b, which calls
 * lg.d and grows from the hidden height d to the shown height c; reverse calls c, which shrinks
 * from c to d and calls lg.e at the end. The running animator lives in f and the sn.a_2 state in
 * e; cancelling f through a() makes its listener jump to the height the run started from.
 */
package com.facebook.ads.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HeightTransition
    implements sn
{
  final View b;
  private final int a;
  /**
   * d is the hidden height and c the shown height; neither changes after construction.
   */
  private final int d;
  private final int c;
  ValueAnimator f;
  sn.a_2 e = sn.a_2.REVERSE_ANIMATED;

  public HeightTransition(View view, int duration, int shownHeight, int hiddenHeight)
  {
    this.b = view;
    this.a = duration;
    this.c = shownHeight;
    this.d = hiddenHeight;
  }

  @Override
  public void a(boolean animated, boolean reverse) {
    if (reverse)
      c(animated);
    else
      b(animated);
  }

  @Override
  public final sn.a_2 b()
  {
    return this.e;
  }

  void c(boolean animated) {
    if (animated) {
      this.e = sn.a_2.REVERSE_ANIMATING;
      // Every animated collapse starts from the full shown height, not from the current height;
      // with shown 300 and hidden 0, the height steps from 300 down to 0.
      this.f = a(this.c, this.d, this.b);
      this.f.addListener(new Animator.AnimatorListener()
      {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
          e = sn.a_2.REVERSE_ANIMATED;
          // lg.e is called only after the height reaches the hidden value, so the shrink stays
          // visible while it runs.
          lg.e(b);
          if (f != null) {
            f.removeAllListeners();
            f = null;
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          // A cancelled collapse snaps back to the shown height through b(false), which also sets
          // the state to ANIMATED.
          b(false);
          if (f != null) {
            f.removeAllListeners();
            f = null;
          }
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
      });
      this.f.start();
    }
    else
    {
      // The view must already have LayoutParams, or the height write fails; the same holds for the
      // animator's update listener.
      ViewGroup.LayoutParams layoutParams = this.b.getLayoutParams();
      layoutParams.height = this.d;
      this.b.setLayoutParams(layoutParams);
      lg.e(this.b);
      this.e = sn.a_2.REVERSE_ANIMATED;
    }
  }

  void b(boolean animated) {
    // lg.d is called before the height changes, so it runs for both the animated and the instant
    // expand.
    lg.d(this.b);
    if (animated) {
      this.e = sn.a_2.ANIMATING;
      this.f = a(this.d, this.c, this.b);
      this.f.addListener(new Animator.AnimatorListener()
      {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
          // A normal end of an expand only clears f and marks the state ANIMATED.
          f = null;
          e = sn.a_2.ANIMATED;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          // A cancelled expand jumps straight to the hidden height; with the listeners removed,
          // the end callback no longer marks it expanded.
          c(false);
          if (f != null) {
            f.removeAllListeners();
            f = null;
          }
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
      });
      this.f.start();
    }
    else
    {
      ViewGroup.LayoutParams layoutParams = this.b.getLayoutParams();
      layoutParams.height = this.c;
      this.b.setLayoutParams(layoutParams);
      this.e = sn.a_2.ANIMATED;
    }
  }

  @Override
  public void a() {
    // cancel makes the current run's listener jump back to that run's starting height.
    if (this.f != null)
      this.f.cancel();
  }

  /**
   * Builds the height animator without starting it; each frame copies the interpolated int into
   * the target's LayoutParams, and setLayoutParams asks for a new layout.
   */
  private ValueAnimator a(int start, int finish, final View target) {
    ValueAnimator animator = ValueAnimator.ofInt(new int[] { start, finish });
    animator.setDuration(this.a);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int height = ((Integer)valueAnimator.getAnimatedValue()).intValue();
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        layoutParams.height = height;
        target.setLayoutParams(layoutParams);
      }
    });
    return animator;
  }
}
