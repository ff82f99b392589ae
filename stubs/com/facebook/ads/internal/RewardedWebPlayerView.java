// Stand-in for the ad SDK's internal web player view of a rewarded ad (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.view.View;

public class RewardedWebPlayerView extends View {

    public RewardedWebPlayerView(Context context, bb adData, AdEventManager adEventManager, FullScreenAdView.Listener listener, Listener playerListener, boolean a, boolean b) {
        super(context);
    }

    public oa getAdWebView() {
        return null;
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public interface Listener {

        void a(boolean ignoredClick);

        void a(sy request, le identifier);

        void b();

        void b_();

        void c();

        void d();
    }
}
