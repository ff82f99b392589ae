/*
 * Draws a play or pause glyph on a clickable Button: onDraw rebuilds three reused Paths on a
 * 100x100 grid scaled to the canvas and fills them with one Paint whose colour depends on the
 * light flag. setChecked picks the glyph and invalidates the view, so the next draw shows the new
 * shape.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.widget.Button;

// Toggle button drawn as a play triangle when checked and as two pause bars otherwise.
public class PlayPauseButton
    extends Button
{
  private final Paint c;
  /**
   * a and b hold the two pause bars and d the play triangle; they are rewound and refilled on each
   * draw.
   */
  private final Path a;
  private final Path b;
  private final Path d;
  private boolean e = false;

  public PlayPauseButton(Context context)
  {
    this(context, false);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    if ((canvas.isHardwareAccelerated()) && (Build.VERSION.SDK_INT < 17)) {
      // On hardware-accelerated canvases below API 17, the layer type is changed before any path
      // is drawn.
      setLayerType(1, null);
    }
    // Shapes are laid out on a 100x100 grid scaled to the larger canvas side.
    float unit = Math.max(canvas.getWidth(), canvas.getHeight()) / 100.0F;

    // On a 120x120 canvas, unit is 1.2, so the triangle runs from (31.8, 18.6) down to (31.8,
    // 101.4) and out to (108, 60).
    if (this.e) {
      this.d.rewind();
      this.d.moveTo(26.5F * unit, 15.5F * unit);
      this.d.lineTo(26.5F * unit, 84.5F * unit);
      this.d.lineTo(unit * 90.0F, unit * 50.0F);
      this.d.lineTo(26.5F * unit, 15.5F * unit);
      this.d.close();

      canvas.drawPath(this.d, this.c);
    }
    else {
      this.a.rewind();
      // On a 120x120 canvas, the left bar spans x 34.8 to 54 and y 25.2 to 94.8, and the right bar
      // spans x 66 to 85.2.
      this.a.moveTo(unit * 29.0F, unit * 21.0F);
      this.a.lineTo(unit * 29.0F, unit * 79.0F);
      this.a.lineTo(unit * 45.0F, unit * 79.0F);
      this.a.lineTo(unit * 45.0F, unit * 21.0F);
      this.a.lineTo(unit * 29.0F, unit * 21.0F);
      this.a.close();

      this.b.rewind();
      this.b.moveTo(unit * 55.0F, unit * 21.0F);
      this.b.lineTo(unit * 55.0F, unit * 79.0F);
      this.b.lineTo(71.0F * unit, unit * 79.0F);
      this.b.lineTo(71.0F * unit, unit * 21.0F);
      this.b.lineTo(unit * 55.0F, unit * 21.0F);
      this.b.close();

      canvas.drawPath(this.a, this.c);
      canvas.drawPath(this.b, this.c);
    }
    // The glyph is drawn before super.onDraw, so the button's own content is painted over it.
    super.onDraw(canvas);
  }

  public void setChecked(boolean checked)
  {
    this.e = checked;
    // invalidate schedules a redraw, and onDraw then picks the shape from the new value of e.
    refreshDrawableState();
    invalidate();
  }

  public PlayPauseButton(Context context, boolean light)
  {
    super(context);
    this.a = new Path();
    this.b = new Path();
    this.d = new Path();
    // FILL_AND_STROKE with a 3-pixel round stroke fills each shape and also widens its edge
    // slightly.
    this.c = new Paint()
    {
      {
        setStyle(Paint.Style.FILL_AND_STROKE);
        setStrokeCap(Paint.Cap.ROUND);
        setStrokeWidth(3.0F);
        setAntiAlias(true);
        // The light flag is the only thing that changes the paint colour.
        setColor(light ? -1 : -10066330);
      }
    };
    setClickable(true);
    lg.a(this, 0);
  }
}
