// Stand-in for the ad SDK's internal video player view of a native ad (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.ads.NativeAd;

public class VideoPlayerView extends View {

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EventBus getEventBus() {
        return null;
    }

    public void setClientToken(String clientToken) {
    }

    public void setVideoMPD(String mpd) {
    }

    public void setVideoURI(String uri) {
    }

    public void setVideoURI(Uri uri) {
    }

    public void setVideoProgressReportIntervalMs(int intervalMs) {
    }

    public void setVideoCTA(String cta) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }

    public void setEnableBackgroundVideo(boolean enable) {
    }

    public void setAdEventManager(AdEventManager adEventManager) {
    }

    public void setListener(VideoPlayerListener listener) {
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPositionInMillis() {
        return 0;
    }

    public float getVolume() {
        return 0;
    }

    public void setVolume(float volume) {
    }

    public View getVideoView() {
        return null;
    }

    public void a(boolean autoplay) {
    }

    public void l() {
    }
}
