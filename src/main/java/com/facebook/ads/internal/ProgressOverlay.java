/*
 * White indeterminate spinner centered in the player. It is shown while attached until the first
 * buffer event hides it. onAttach makes it visible and subscribes to buffer events. onDetach
 * unsubscribes and hides it, so each new attach shows it again.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressOverlay extends BasePlayerView {

    public ProgressOverlay(Context context) {
        this(context, null);
    }

    public ProgressOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 40dp is converted to pixels and truncated to int, which is 80 at density 2.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        // SRC_IN keeps the drawable's shape and alpha and replaces its color with white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, layoutParams);
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        // The spinner is made visible on every attach, before subscribing, so it shows until the
        // next buffer event.
        setVisibility(View.VISIBLE);
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().subscribe(bufferListener);
        }
    }

    @Override
    protected void onDetach() {
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().unsubscribe(bufferListener);
        }
        // It is hidden after unsubscribing, so no later buffer event can touch it while detached.
        setVisibility(View.GONE);
        super.onDetach();
    }

    private final EventListener<BufferEvent> bufferListener = new EventListener<BufferEvent>() {
        @Override
        public void onEvent(BufferEvent event) {
            // The first buffer event hides the spinner, and nothing here shows it again until the
            // next attach.
            ProgressOverlay.this.setVisibility(View.GONE);
        }

        @Override
        public Class<BufferEvent> getEventClass() {
            return BufferEvent.class;
        }
    };

}
