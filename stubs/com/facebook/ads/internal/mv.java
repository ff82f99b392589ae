// Stand-in for the ad SDK's obfuscated internal class mv (native ad video player view) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.ads.NativeAd;

public class mv extends View {

    public mv(Context context) {
        super(context);
    }

    public mv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mv(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public void setListener(mw listener) {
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
