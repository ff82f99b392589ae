/*
 * Animates a TextView's text colour between two colours, with an ObjectAnimator on the textColor
 * property and an ArgbEvaluator, or sets the colour at once. A forward call goes from c to d and a
 * reverse call goes from d to c; TextColorTransitionListener records the end state or reverts a
 * cancelled run. The state is worked out by comparing colours, so if c equals d every move counts
 * as forward.
 */
package com.facebook.ads.internal;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

public class TextColorTransition
    implements sn
{
  private final View b;
  final int c;
  private final int d;
  private final int a;
  ValueAnimator f;
  sn.a_2 e = sn.a_2.REVERSE_ANIMATED;

  public TextColorTransition(View view, int duration, int activeColor, int inactiveColor)
  {
    this.a = duration;
    this.b = view;
    this.c = activeColor;
    this.d = inactiveColor;
  }

  @Override
  public void a(boolean animated, boolean reverse)
  {
    // Forward (reverse false) passes c then d, and reverse passes d then c.
    b(reverse ? this.d : this.c, reverse ? this.c : this.d, animated);
  }

  @Override
  public final sn.a_2 b()
  {
    return this.e;
  }

  void b(int fromColor, int toColor, boolean animated) {
    if (animated) {
      // The direction is inferred from the start colour: a run that starts at c is forward.
      this.e = (fromColor == this.c ? sn.a_2.ANIMATING : sn.a_2.REVERSE_ANIMATING);
      // The view must be a TextView, or this cast fails.
      this.f = ObjectAnimator.ofInt((TextView)this.b, "textColor", new int[] { fromColor, toColor });
      // ArgbEvaluator blends each colour channel separately; plain int interpolation would step
      // through unrelated colours between the two values.
      this.f.setEvaluator(new ArgbEvaluator());
      this.f.setDuration(this.a);
      this.f.addListener(new TextColorTransitionListener(this, fromColor, toColor));
      this.f.start();
    } else {
      ((TextView)this.b).setTextColor(toColor);
      // For an instant change, the target colour decides the state: reaching d means ANIMATED.
      this.e = (toColor == this.d ? sn.a_2.ANIMATED : sn.a_2.REVERSE_ANIMATED);
    }
  }

  @Override
  public void a() {
    if (this.f != null)
      this.f.cancel();
  }
}
