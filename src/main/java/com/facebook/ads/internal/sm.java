/*
 * Shows a player's playback progress in a horizontal ProgressBar with a 0..10000 range. attach
 * subscribes four event listeners on the player's event bus, and detach unsubscribes them and
 * drops the player. On progress or play events, the bar animates linearly for up to 250 ms from
 * the current position; on pause the running animation is cancelled, and on completion the bar
 * resets to 0. Only one ObjectAnimator, a, runs at a time, because every handler calls c() first.
 */
package com.facebook.ads.internal;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class sm
    extends RelativeLayout
    implements PlayerAttachable
{
  private static final int i = (int)(6.0F * lg.b);

  /**
   * b holds the last position an animation was started from; it starts at -1, so a first event at
   * position 0 still passes the position check.
   */
  private AtomicInteger b = new AtomicInteger(-1);
  private ProgressBar c;
  private ObjectAnimator a;
  private AdsBaseVideoView d;
  private EventListener<?> e = new ProgressListener()
  {
    @Override
    public void onEvent(ProgressEvent event) {
      if (sm.this.d != null) {
        int duration = sm.this.d.getDuration();
        int position = sm.this.d.getCurrentPositionInMillis();

        // Cancelling first keeps two animators from driving the bar at once.
        sm.this.c();

        // Animates at most 250 ms ahead of the current position, on a 0..10000 scale.
        if ((sm.this.b.get() < position) && (duration > position)) {
          // long math, as position times 10000 passes Integer.MAX_VALUE after about 214 seconds.
          int from = (int) ((long) position * 10000 / duration);
          int to = (int) ((long) Math.min(position + 250, duration) * 10000 / duration);
          sm.this.a = ObjectAnimator.ofInt(sm.this.c, "progress", new int[] { from, to });
          // With duration 60000 and position 30000, from is 5000, to is 30250 * 10000 / 60000 =
          // 5041, and the run lasts 250 ms; at position 59900 it lasts only 100 ms and ends at
          // 10000.
          sm.this.a.setDuration(Math.min(250, duration - position));
          sm.this.a.setInterpolator(new LinearInterpolator());
          sm.this.a.start();
          sm.this.b.set(position);
        }
      }
    }
  };
  private EventListener<?> f = new PauseListener()
  {
    @Override
    public void onEvent(PauseEvent event)
    {
      // Pausing only cancels the animation, so the bar stays at its last drawn value.
      sm.this.c();
    }
  };
  private EventListener<?> g = new PlayListener()
  {
    @Override
    public void onEvent(PlayEvent event) {
      if (sm.this.d != null) {
        int duration = sm.this.d.getDuration();
        int position = sm.this.d.getCurrentPositionInMillis();

        sm.this.c();

        // duration > position and position > b >= -1 together keep duration at least 1, so the
        // divisions never divide by zero.
        if ((sm.this.b.get() < position) && (duration > position)) {
          int from = (int) ((long) position * 10000 / duration);
          int to = (int) ((long) Math.min(position + 250, duration) * 10000 / duration);
          sm.this.a = ObjectAnimator.ofInt(sm.this.c, "progress", new int[] { from, to });
          sm.this.a.setDuration(Math.min(250, duration - position));
          sm.this.a.setInterpolator(new LinearInterpolator());
          sm.this.a.start();
          sm.this.b.set(position);
        }
      }
    }
  };
  private EventListener<?> h = new CompletionListener()
  {
    @Override
    public void onEvent(CompletionEvent event) {
      if (sm.this.d != null) {
        sm.this.c();
        // A zero-length run from 0 to 0 sets the bar to empty through the same animator field, so
        // the next c() call can clear it.
        sm.this.a = ObjectAnimator.ofInt(sm.this.c, "progress", new int[] { 0, 0 });
        sm.this.a.setDuration(0L);
        sm.this.a.setInterpolator(new LinearInterpolator());
        sm.this.a.start();
        // After a reset, b is 0, so another animation starts only once the position passes 0.
        sm.this.b.set(0);
      }
    }
  };

  public sm(Context context){
    this(context, i, -12549889, 0);
  }

  /**
   * setTarget(null) detaches the cancelled animator from the ProgressBar; the null check makes
   * repeat calls do nothing.
   */
  private void c() {
    if (a != null)
    {
      a.cancel();
      a.setTarget(null);
      a = null;
      c.clearAnimation();
    }
  }

  @Override
  public void detach(AdsBaseVideoView player) {
    player.getEventBus().unsubscribe(new EventListener<?>[] { e, g, f, h });
    // With d null, any listener call that still arrives skips its work.
    this.d = null;
  }

  public sm(Context context, int height, int progressColour, int backgroundColour){
    super(context);
    c = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    // The bar fills the parent's width at the given height, which defaults to i.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, height);
    c.setLayoutParams(layoutParams);
    a(progressColour, backgroundColour);

    // The maximum matches the 0..10000 scale the listeners compute.
    c.setMax(10000);
    addView(c);
  }

  public void a(int progressColour, int backgroundColour) {
    ColorDrawable backgroundColor = new ColorDrawable(backgroundColour);
    Drawable secondaryDrawable = new ColorDrawable(backgroundColour);
    // The progress layer is a ScaleDrawable that scales only horizontally from the start edge, so
    // the ProgressBar's level shows as a bar growing from the start.
    ScaleDrawable progressDrawable = new ScaleDrawable(new ColorDrawable(progressColour), Gravity.START, 1.0F, -1.0F);

    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { backgroundColor, secondaryDrawable, progressDrawable });
    // The ids let the ProgressBar find its background, secondary progress and progress layers; the
    // secondary layer uses the background colour.
    layerDrawable.setId(0, android.R.id.background);
    layerDrawable.setId(1, android.R.id.secondaryProgress);
    layerDrawable.setId(2, android.R.id.progress);
    c.setProgressDrawable(layerDrawable);
  }

  @Override
  public void attach(AdsBaseVideoView player) {
    this.d = player;
    player.getEventBus().subscribe(new EventListener<?>[] { f, g, e, h });
  }

  public void a() {
    c();
    // After this, c and d are null, so the event listeners skip their work.
    c = null;
    d = null;
  }
}
