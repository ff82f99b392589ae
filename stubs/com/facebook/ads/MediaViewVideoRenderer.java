// Stand-in for the ad SDK's com.facebook.ads.MediaViewVideoRenderer (ads are not rebuilt).
package com.facebook.ads;

/**
 * Unlike the SDK class, which is a view, this class extends nothing.
 */
public abstract class MediaViewVideoRenderer {

    public abstract void onPrepared();

    public abstract void onPlayed();

    public abstract void onPaused();

    public abstract void onSeek();

    public abstract void onCompleted();

    public abstract void onVolumeChanged();

    public abstract void onError();

    public abstract void pause(boolean userTriggered);

    public abstract boolean shouldAllowBackgroundPlayback();
}
