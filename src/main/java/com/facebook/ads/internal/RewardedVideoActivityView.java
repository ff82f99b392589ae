/*
 * Hosts a full-screen rewarded ad in a RewardedWebPlayerView and acts as that player's listener.
 * Setup in a(Intent, Bundle, ec) registers the predicate j with the host, saves the requested
 * orientation and applies the ad's own orientation, then adds the player. Completion in b() sets
 * m, may start an async reward-server request, reports completion and logs an earlier click again.
 * a() undoes setup and clears listener, host and context, so later listener reports are skipped.
 */
package com.facebook.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Full-screen view that hosts a rewarded ad in RewardedWebPlayerView and forwards completion, click, error and
 * reward-server results to the listener.
 */
public class RewardedVideoActivityView extends RelativeLayout implements FullScreenAdView, RewardedWebPlayerView.Listener {
    private final bd b;
    private final AdEventManager a;
    private final ba c_4;
    private final ao d;
    // Answers false once the video has completed.
    private final ec.c_2 j = new ec.c_2() {
        @Override
        public boolean a() {
            return !RewardedVideoActivityView.this.m;
        }
    };
    private Context f;
    FullScreenAdView.Listener h;
    /**
     * Runs the reward-server request started in b().
     */
    private Executor i = kx.b;
    private ec g;
    private RewardedWebPlayerView l;
    private af n;

    /**
     * Set by b() on completion and read by j.
     */
    private boolean m;
    /**
     * Set by a(boolean) on a click, so that b() logs a click again when the video completes.
     */
    private boolean k;
    // Orientation the activity requested before the ad, restored in a().
    private int e;

    public RewardedVideoActivityView(Context context, AdEventManager eventLogger, FullScreenAdView.Listener listener, bd adData) {
        super(context);

        this.f = context;
        this.h = listener;
        this.a = eventLogger;
        this.b = adData;
        this.c_4 = adData.j().k();
        this.d = adData.i();
    }

    @Override
    public void a(Intent intent, Bundle bundle, ec activityHost) {
        // Returns before anything is registered when the listener or context is missing, such as
        // after a() has cleared them.
        if (h == null || f == null) {
            return;
        }

        this.g = activityHost;
        activityHost.a(j);

        Activity activity = activityHost.i();
        // Saved before any change so that a() can restore it.
        e = activity.getRequestedOrientation();

        // The values 1, 0 and -1 match Android's screen-orientation constants for portrait,
        // landscape and unspecified. A value outside these three cases makes no call.
        switch (c_4.f()) {
            case PORTRAIT:
                mf.a(activity, 1);
                break;
            case LANDSCAPE:
                mf.a(activity, 0);
                break;
            case UNSPECIFIED:
                mf.a(activity, -1);
                break;
        }

        l = new RewardedWebPlayerView(f, bb.a(b), a, h, this, true, false);
        addView(l);
        // The listener receives this view before l.c() is called.
        h.a(this);
        l.c();
    }

    @Override
    public void b_(boolean buttonPressed) {
        l.e();
    }

    @Override
    public void c() {
        if (h != null) {
            h.a(rw.REWARDED_VIDEO_END_ACTIVITY.a());
        }
    }

    @Override
    public void d() {
        if (h != null) {
            h.a(rw.REWARDED_VIDEO_ERROR.a());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        oa webView = l.getAdWebView();
        if (webView == null) {
            return;
        }
        // Gaining focus reaches l.d() through b(false) and losing it reaches l.e() through
        // b_(false). Neither happens until the player has a web view.
        if (hasFocus) {
            b(false);
        } else {
            b_(false);
        }
    }

    @Override
    public void b_() {

    }

    public void setListener(FullScreenAdView.Listener listener) {
        this.h = listener;
    }

    @Override
    public void b() {
        m = true;
        String url = b.k().a();
        // The request is sent only while the context is still set and the URL is non-empty. Its
        // parameter map is empty.
        if (f != null && !TextUtils.isEmpty(url)) {
            HashMap<String, String> params = new HashMap<>();

            RewardServerRequest serverRequest = new RewardServerRequest(f, params);
            // The weak reference keeps a request that outlives this view from holding the
            // listener. Results are dropped once it is collected.
            serverRequest.a(new RewardServerListener(new WeakReference<>(h)));
            serverRequest.executeOnExecutor(i, url);
        }

        if (h != null) {
            h.a(rw.REWARDED_VIDEO_COMPLETE.a(), new CompletionEvent(0, 0));
        }

        oa webView = l.getAdWebView();
        // When the user clicked earlier, a new click handler logs the click with the ad data but
        // does not perform it.
        if (k && webView != null) {
            a(webView).b(b.h(), b.a(), new HashMap<String, String>());
        }
    }

    @Override
    public void a() {
        // Unregisters j and restores the orientation saved in e.
        if (g != null) {
            g.b(j);
            mf.a(g.i(), e);
        }

        if (l != null) {
            oa webView = l.getAdWebView();
            // Viewability data and the touch JSON are logged only when b.a() is non-empty.
            if (webView != null && !TextUtils.isEmpty(b.a())) {
                Map<String, String> viewabilityData = new HashMap<>();
                webView.getViewabilityChecker().a(viewabilityData);

                String json = ks.a(webView.getTouchDataRecorder().e());
                viewabilityData.put("touch", json);
                a.l(b.a(), viewabilityData);
            }

            l.f();
        }
        // With h cleared, c(), d(), b() and the impression callback report nothing.
        h = null;
        g = null;
        f = null;
    }

    @Override
    public void a(Bundle bundle) {

    }

    @Override
    public void b(boolean b) {
        l.d();
    }

    @Override
    public void a(boolean ignoredClick) {
        // Set even when no web view exists yet, so completion can still log the click.
        k = true;
        final oa webView = l.getAdWebView();
        if (webView == null) {
            return;
        }

        AdClickHandler clickHandler = a(webView);
        clickHandler.a(b.h(), b.a(), new HashMap<String, String>());
        // An ignored click still goes through performClick, with its action disabled.
        clickHandler.setActionEnabled(!ignoredClick);
        clickHandler.performClick();
    }

    private AdClickHandler a(oa webView) {
        return new AdClickHandler(f, true, false, rw.REWARDED_VIDEO_AD_CLICK.a(), d.a(), a, h, webView.getViewabilityChecker(), webView.getTouchDataRecorder());
    }

    @Override
    public void a(sy request, le identifier) {
        // af is built once and reused, so later calls only invoke n.a().
        if (n == null) {
            RewardedVideoImpressionCallback callback = new RewardedVideoImpressionCallback(RewardedVideoActivityView.this);
            n = new af(getContext(), a, request, identifier, callback);
            n.a(b);
        }
        n.a();
    }

    static class RewardServerListener implements RewardServerRequest.Listener {
        final WeakReference<FullScreenAdView.Listener> a;

        private RewardServerListener(WeakReference<FullScreenAdView.Listener> listenerRef) {
            this.a = listenerRef;
        }

        @Override
        public void a() {
            if (a.get() != null) {
                a.get().a(rw.REWARD_SERVER_FAILED.a());
            }
        }

        @Override
        public void a(RewardServerResponse response) {
            if (a.get() == null) {
                return;
            }

            // A null response and one whose a() is false are both reported as
            // REWARD_SERVER_FAILED.
            if (response != null && response.a()) {
                a.get().a(rw.REWARD_SERVER_SUCCESS.a());
            } else {
                a.get().a(rw.REWARD_SERVER_FAILED.a());
            }
        }
    }
}
