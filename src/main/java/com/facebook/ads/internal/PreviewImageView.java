/*
 * Shows a still image over the player; a seek event hides it and a pause event shows it again.
 * loadImage hides the view for a null URL; otherwise it shows the view and loads the image with an
 * optional listener. The image always covers the whole view because onLayout sizes it to the full
 * bounds.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PreviewImageView extends BasePlayerView {

    private final ImageView imageView;

    public PreviewImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewHelper.setBackgroundColor(imageView, Color.BLACK);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        addView(imageView);
    }

    /**
     * This is loadImage with no listener.
     */
    public void setImage(String url) {
        loadImage(url, null);
    }

    public void loadImage(String url, ImageLoaderActionListener listener) {
        // A null URL hides the whole view and loads nothing; an empty string is still passed to
        // the loader.
        if (url == null) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // Each call makes a new loader bound to the same image view and resets it before use.
        ImageLoader loader = new ImageLoader(imageView);
        loader.reset();
        if (listener != null) {
            loader.setListener(listener);
        }
        loader.load(url);
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().subscribe(seekListener, pauseListener);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the image child is positioned, at (0, 0) with the view's full size. Bounds of
        // 10..330 by 0..180 give a 320x180 image.
        imageView.layout(0, 0, r - l, b - t);
    }

    /**
     * These are plain EventListener instances that name their event type through getEventClass.
     */
    private final EventListener<SeekEvent> seekListener = new EventListener<SeekEvent>() {
        @Override
        public void onEvent(SeekEvent event) {
            PreviewImageView.this.setVisibility(View.GONE);
        }

        @Override
        public Class<SeekEvent> getEventClass() {
            return SeekEvent.class;
        }
    };

    private final EventListener<PauseEvent> pauseListener = new EventListener<PauseEvent>() {
        @Override
        public void onEvent(PauseEvent event) {
            PreviewImageView.this.setVisibility(View.VISIBLE);
        }

        @Override
        public Class<PauseEvent> getEventClass() {
            return PauseEvent.class;
        }
    };

    @Override
    protected void onDetach() {
        AdsBaseVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.getEventBus().unsubscribe(pauseListener, seekListener);
        }
        super.onDetach();
    }
}
