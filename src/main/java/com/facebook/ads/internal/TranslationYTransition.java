/*
 * Slides a view vertically between a hidden and a shown translationY offset, either at once or
 * with a ValueAnimator over the given duration. Forward calls c, which calls lg.d and moves from
 * hidden to shown; reverse calls d, which moves from shown to hidden and calls lg.e at the end.
 * The running animator is kept in f so a() can cancel it, and the cancel listener then jumps to
 * the offset the run started from.
 */
package com.facebook.ads.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public class TranslationYTransition
    implements sn
{
  final View b;
  private final int a;
  private final int c;
  private final int d;
  ValueAnimator f;
  sn.a_2 e = sn.a_2.REVERSE_ANIMATED;

  public TranslationYTransition(View view, int duration, int hiddenOffset, int shownOffset)
  {
    this.b = view;
    this.a = duration;
    // c is the hidden offset and d the shown offset, both in pixels.
    this.c = hiddenOffset;
    this.d = shownOffset;
  }

  @Override
  public void a(boolean animated, boolean reverse) {
    if (reverse)
      d(animated);
    else
      c(animated);
  }

  @Override
  public final sn.a_2 b()
  {
    return this.e;
  }

  void c(boolean animated) {
    lg.d(this.b);
    if (animated) {
      this.e = sn.a_2.ANIMATING;
      // Every animated slide-in starts from the hidden offset, not from the current translation.
      this.f = a(this.b, this.c, this.d);
      this.f.addListener(new Animator.AnimatorListener()
      {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          f = null;
          e = sn.a_2.ANIMATED;
          if (f != null) {
            f.removeAllListeners();
            f = null;
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          // A cancelled slide-in snaps back to the hidden offset through d(false), which also
          // calls lg.e and marks the state REVERSE_ANIMATED.
          d(false);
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
    } else {
      this.b.setTranslationY(this.d);
      this.e = sn.a_2.ANIMATED;
    }
  }

  void d(boolean animated) {
    if (animated) {
      this.e = sn.a_2.REVERSE_ANIMATING;
      this.f = a(this.b, this.d, this.c);
      this.f.addListener(new Animator.AnimatorListener()
      {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          e = sn.a_2.REVERSE_ANIMATED;
          // lg.e is called only after the view reaches the hidden offset, so the slide-out stays
          // visible while it runs.
          lg.e(b);
          if (f != null) {
            f.removeAllListeners();
            f = null;
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          // A cancelled slide-out snaps back to the shown offset through c(false), which calls
          // lg.d and marks the state ANIMATED.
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
    } else {
      // The instant reverse sets the offset before calling lg.e, matching the order the animated
      // path ends with.
      this.b.setTranslationY(this.c);
      lg.e(this.b);
      this.e = sn.a_2.REVERSE_ANIMATED;
    }
  }

  @Override
  public void a() {
    if (this.f != null)
      this.f.cancel();
  }

  /**
   * Builds the offset animator without starting it; each frame writes the interpolated int offset
   * as the view's translationY.
   */
  private ValueAnimator a(final View target, int start, int finish)
  {
    ValueAnimator animator = ValueAnimator.ofInt(new int[] { start, finish });
    animator.setDuration(this.a);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int offset = ((Integer)valueAnimator.getAnimatedValue()).intValue();
        target.setTranslationY(offset);
      }
    });
    return animator;
  }
}
