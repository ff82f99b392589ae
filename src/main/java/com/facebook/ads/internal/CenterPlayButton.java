/*
 * Draws a round play/pause control centered in its parent that starts or pauses the attached video
 * view when tapped. The inner button is not clickable, so taps land on this 72dp view, whose click
 * handler picks start or pause from the player's state. Seek, pause and completion events keep the
 * inner button's checked state in step with playback. The subscriptions and the click handler are
 * set in onAttach and removed in onDetach.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public class CenterPlayButton extends BasePlayerView {

    private final PlayPauseButton playPauseButton;
    private final Paint circlePaint;

    /**
     * When dark is true the circle is translucent black; otherwise it is white at alpha 204 of
     * 255.
     */
    public CenterPlayButton(Context context, boolean dark) {
        super(context);
        playPauseButton = new PlayPauseButton(context, dark);

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Sizes scale with display density. At density 2.0 the icon is (int) 47.52 = 47 pixels
        // square and the whole view is 144 pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (23.76 * displayMetrics.density), (int) (23.76 * displayMetrics.density));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playPauseButton.setLayoutParams(layoutParams);

        // The button starts checked, the same state that pause and completion events set; seek
        // events clear it.
        playPauseButton.setChecked(true);
        // Taps are handled by this container rather than the inner button.
        playPauseButton.setClickable(false);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);

        if (dark) {
            circlePaint.setColor(0x99000000);
        } else {
            circlePaint.setColor(0xffffffff);
            circlePaint.setAlpha(204);
        }

        ViewHelper.setBackgroundColor(this, Color.TRANSPARENT);


        addView(playPauseButton);
        setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams clickableLayoutParams = new RelativeLayout.LayoutParams((int) (72 * displayMetrics.density), (int) (72 * displayMetrics.density));
        clickableLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(clickableLayoutParams);
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().subscribe(completionListener, seekListener, pauseListener);
        }

        CenterPlayButton.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getVideoView() == null) {
                    return;
                }
                // A tap starts playback from the prepared, idle, paused or completed states,
                // pauses it only while started, and does nothing in any other state.
                switch (getVideoView().getState()) {
                    case PREPARED:
                    case IDLE:
                    case PAUSED:
                    case PLAYBACK_COMPLETED:
                        getVideoView().start(StartReason.USER_STARTED);
                        break;
                    case STARTED:
                        getVideoView().pause(true);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void onDetach() {
        // With the click listener cleared, taps do nothing while detached; it is set again on the
        // next onAttach.
        CenterPlayButton.this.setOnClickListener(null);
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().unsubscribe(pauseListener, seekListener, completionListener);
        }
        super.onDetach();
    }

    private final CompletionListener completionListener = new CompletionListener() {
        @Override
        public void onEvent(CompletionEvent event) {
            playPauseButton.setChecked(true);
        }
    };

    private final SeekListener seekListener = new SeekListener() {
        @Override
        public void onEvent(SeekEvent event) {
            playPauseButton.setChecked(false);
        }
    };

    private final PauseListener pauseListener = new PauseListener() {
        @Override
        public void onEvent(PauseEvent event) {
            playPauseButton.setChecked(true);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller padded side. For a 144x144 view with 8px padding, dimension
        // is 128, radius is 64 and the center is (72, 72).
        int dimension = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        int radius = dimension / 2;
        canvas.drawCircle(getPaddingLeft() + radius, getPaddingTop() + radius, radius, circlePaint);
        // The circle is painted before the base draw so the children appear on top of it.
        super.onDraw(canvas);
    }

}
