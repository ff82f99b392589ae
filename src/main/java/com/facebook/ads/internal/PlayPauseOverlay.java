/*
 * Overlay that toggles the attached video between playing and paused when touched, with a small
 * play/pause button that reflects the player's state. It starts hidden and becomes visible on the
 * first buffer event. Touches on both the overlay and the button go through onTouch. Event-bus
 * subscriptions and touch listeners are added in onAttach and removed in onDetach.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PlayPauseOverlay extends BasePlayerView implements View.OnTouchListener {

    private final PlayPauseButton playPauseButton;

    public PlayPauseOverlay(Context context) {
        this(context, null);
    }

    public PlayPauseOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayPauseOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        playPauseButton = new PlayPauseButton(context);
        playPauseButton.setChecked(true);
        // The button is 25dp square, which is 50 pixels at density 2.0.
        int size = (int) (25 * displayMetrics.density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // The overlay stays hidden until bufferListener sees a buffer event.
        setVisibility(View.GONE);
        addView(playPauseButton, params);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        playPauseButton.setOnTouchListener(this);
        setOnTouchListener(this);
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().subscribe(bufferListener, pauseListener, completionListener, seekListener);
        }
    }

    @Override
    protected void onDetach() {
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().unsubscribe(seekListener, completionListener, pauseListener, bufferListener);
        }
        setOnTouchListener(null);
        playPauseButton.setOnTouchListener(null);
        super.onDetach();
    }

    private final BufferListener bufferListener = new BufferListener() {
        @Override
        public void onEvent(BufferEvent event) {
            // No listener here hides the overlay again, so it stays visible after the first buffer
            // event.
            PlayPauseOverlay.this.setVisibility(View.VISIBLE);
        }
    };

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
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP acts, so one tap toggles once; other actions return false and fall
        // through to the view's own handling.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        AdsBaseVideoView videoView = getVideoView();
        if (videoView == null) {
            return false;
        }
        // Starting consumes the up event by returning true. Pausing from STARTED returns false.
        // IDLE and every other state do nothing.
        if (videoView.getState() == PlaybackState.PREPARED || videoView.getState() == PlaybackState.PAUSED || videoView.getState() == PlaybackState.PLAYBACK_COMPLETED) {
            videoView.start(StartReason.USER_STARTED);
            return true;
        } else if (videoView.getState() == PlaybackState.STARTED) {
            videoView.pause(true);
        }
        return false;
    }
}
