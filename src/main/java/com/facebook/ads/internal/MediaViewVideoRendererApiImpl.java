/*
 * Connects a NativeAd's video data to a VideoPlayerView and relays that player's events to a
 * MediaViewVideoRenderer. a(ViewConstructorParams, ...) builds the player, gives it full-parent
 * layout, hands it to k and subscribes seven listeners to its event bus. b(NativeAd) then loads
 * the ad's token, MPD, URI, progress interval and CTA into the player, and c() clears those
 * fields, pauses the renderer and drops the ad. Play and error events also report to the bound ad
 * before reaching the renderer, while the other five forward directly. Most remaining methods
 * delegate to the player.
 */
package com.facebook.ads.internal;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.MediaViewVideoRenderer;
import com.facebook.ads.NativeAd;
import com.facebook.ads.VideoAutoplayBehavior;

/**
 * Bridges a native ad to its video player view, forwarding player events to the renderer; the
 * player is created only by a(ViewConstructorParams, ...), so every other method requires that call first.
 */
public class MediaViewVideoRendererApiImpl implements MediaViewVideoRendererApi {

    /**
     * Null until a(ViewConstructorParams, ...) assigns it; nearly every method dereferences it
     * without a check.
     */
    private VideoPlayerView i;
    /**
     * Assigned before the listeners are subscribed, so the listeners can call it without a null
     * check.
     */
    private MediaViewVideoRenderer j;
    /**
     * Bound ad: null before b(NativeAd) and again after c(), which is why the play and error
     * listeners check it.
     */
    protected NativeAd a;
    /**
     * Optional: b(NativeAd) and c() notify it only if it was set before they run.
     */
    private VideoLifecycleListener l;
    private final PreparedListener b = new PreparedListener() {

        @Override
        public void onEvent(PreparedEvent event) {
            MediaViewVideoRendererApiImpl.this.j.onPrepared();
        }
    };
    private final PlayListener c = new PlayListener() {

        @Override
        public void onEvent(PlayEvent event) {
            // With no bound ad the report is skipped, but the renderer is still told the video
            // played.
            if (MediaViewVideoRendererApiImpl.this.a != null) {
                ((ht) MediaViewVideoRendererApiImpl.this.a.getInternalNativeAd()).a(true, true);
            }
            MediaViewVideoRendererApiImpl.this.j.onPlayed();
        }
    };
    private final PauseListener d = new PauseListener() {

        @Override
        public void onEvent(PauseEvent event) {
            MediaViewVideoRendererApiImpl.this.j.onPaused();
        }
    };
    private final SeekListener e = new SeekListener() {

        @Override
        public void onEvent(SeekEvent event) {
            MediaViewVideoRendererApiImpl.this.j.onSeek();
        }
    };
    private final CompletionListener f = new CompletionListener() {

        @Override
        public void onEvent(CompletionEvent event) {
            MediaViewVideoRendererApiImpl.this.j.onCompleted();
        }
    };
    private final VolumeListener g = new VolumeListener() {

        @Override
        public void onEvent(VolumeEvent event) {
            MediaViewVideoRendererApiImpl.this.j.onVolumeChanged();
        }
    };
    private final ErrorListener h = new ErrorListener() {

        @Override
        public void onEvent(ErrorEvent event) {
            // Flags differ by event: play passes (true, true), error passes (false, true), and
            // unbinding in c() passes (false, false).
            if (MediaViewVideoRendererApiImpl.this.a != null) {
                ((ht) MediaViewVideoRendererApiImpl.this.a.getInternalNativeAd()).a(false, true);
            }
            MediaViewVideoRendererApiImpl.this.j.onError();
        }
    };
    /**
     * Built with the object, so a() can return it before a player exists; a(ViewConstructorParams,
     * ...) gives it the player with index -1.
     */
    private ef k = new ef();

    /**
     * Requires the player to exist; the casts throw ClassCastException unless getNativeAdApi() is
     * a NativeAdApiImpl and the internal ad is an ht.
     */
    void b(NativeAd nativeAd) {
        this.a = nativeAd;
        NativeAdApiImpl nativeAdApi = (NativeAdApiImpl) nativeAd.getNativeAdApi();
        i.setClientToken(((ht) nativeAd.getInternalNativeAd()).L());
        i.setVideoMPD(nativeAdApi.d());
        i.setVideoURI(nativeAdApi.c());
        v videoProto = ((ht) nativeAd.getInternalNativeAd()).B();
        // Without B() the interval setter is not called, so the player keeps whatever interval it
        // already had.
        if (videoProto != null) {
            i.setVideoProgressReportIntervalMs(videoProto.u());
        }
        i.setVideoCTA(nativeAd.getAdCallToAction());
        i.setNativeAd(nativeAd);
        nativeAdApi.b();

        // Notified only after the player is fully configured for the new ad.
        if (l != null) {
            l.a(nativeAd);
        }
    }

    /**
     * Undoes b(NativeAd): the renderer is paused before the player's sources are cleared.
     */
    void c() {
        j.pause(false);
        i.setClientToken(null);
        i.setVideoMPD(null);
        i.setVideoURI((Uri) null);
        i.setVideoCTA(null);
        i.setNativeAd(null);
        VideoAutoplayBehavior behavior = VideoAutoplayBehavior.DEFAULT;
        if (a != null) {
            ((ht) a.getInternalNativeAd()).a(false, false);
        }
        a = null;
        if (l != null) {
            l.b();
        }
    }

    @Override
    public int d() {
        return i.getDuration();
    }

    @Override
    public float e() {
        return i.getVolume();
    }

    @Override
    public View g() {
        return i.getVideoView();
    }

    public void h() {
        i.l();
    }

    @Override
    public void a(ViewConstructorParams viewConfig, MediaViewVideoRenderer videoRenderer) {
        this.j = videoRenderer;
        // Create a video player with a given set of view constructor params
        switch (viewConfig.a()) {
            // The type code picks the constructor: 0 passes only e(), 1 adds b(), 2 adds b() and
            // c(), 3 adds b() and d(); any other code throws.
            case 0:
                i = new VideoPlayerView(viewConfig.e());
                break;
            case 1:
                i = new VideoPlayerView(viewConfig.e(), viewConfig.b());
                break;
            case 2:
                i = new VideoPlayerView(viewConfig.e(), viewConfig.b(), viewConfig.c());
                break;
            case 3:
                i = new VideoPlayerView(viewConfig.e(), viewConfig.b(), viewConfig.d());
                break;
            default:
                throw new IllegalArgumentException("Invalid View constructor params type.");
        }

        // Read only here, so a later change in the renderer's answer does not reach this player.
        i.setEnableBackgroundVideo(videoRenderer.shouldAllowBackgroundPlayback());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        i.setLayoutParams(layoutParams);

        // The same layout params object set on the player is passed along here.
        k.a(i, -1, layoutParams);

        kr.a(i, kr.INTERNAL_AD_MEDIA);

        // Subscribed last, after the player is fully set up.
        i.getEventBus().subscribe(
                b,
                c,
                d,
                e,
                f,
                g,
                h);
    }

    @Override
    public int b() {
        return i.getCurrentPositionInMillis();
    }

    public void a(VideoLifecycleListener lifecycleListener) {
        this.l = lifecycleListener;
    }

    @Override
    public void a(boolean autoplay) {
        i.a(autoplay);
    }

    @Override
    public void a(float volume) {
        i.setVolume(volume);
    }

    public void a(AdEventManager adEventManager) {
        i.setAdEventManager(adEventManager);
    }

    public void a(VideoPlayerListener listener) {
        i.setListener(listener);
    }

    @Override
    public cr a() {
        return k;
    }
}
