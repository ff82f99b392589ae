/*
 * Backs a RewardedVideoAd with a cc built from the application context, placement id and ad, plus
 * a cb built on that same cc. Loading, showing, validity checks and cleanup go to cb, while the
 * placement id and listener live in cc's fields, so cb sees the listener through the shared cc.
 * Both load methods pass true as loadAdFromBid, and loadAd sends a null payload.
 */
package com.facebook.ads.internal;

import android.content.Context;

import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class RewardedVideoAdApiImpl implements RewardedVideoAdApi {

    private final RewardedVideoAd c;
    private final cc a;
    private final cb b;

    public RewardedVideoAdApiImpl(Context context, String placementId, RewardedVideoAd rewardedVideoAd) {
        this.c = rewardedVideoAd;
        // getApplicationContext() means cc keeps the app-wide context, not the caller's.
        a = new cc(context.getApplicationContext(), placementId, this.c);
        b = new cb(a);
    }

    private void b(String bidPayload, boolean loadAdFromBid) {
        b.a(c, bidPayload, loadAdFromBid);
    }

    @Override
    public boolean a() {
        // Passes -1 as the milliseconds value to a(int).
        return a(-1);
    }

    @Override
    public void destroy() {
        b.d();
    }

    @Override
    protected void finalize() {
        b.e();
    }

    @Override
    public String getPlacementId() {
        return a.b;
    }

    @Override
    public boolean isAdInvalidated() {
        return b.g();
    }

    @Override
    public void loadAd() {
        b(null, true);
    }

    @Override
    public void loadAdFromBid(String bidPayload) {
        b(bidPayload, true);
    }

    public boolean a(int milliseconds) {
        return b.a(c, milliseconds);
    }

    @Override
    public boolean b() {
        return b.f();
    }

    @Override
    public void a(RewardedVideoAdListener rewardedVideoAdListener) {
        // Stored on the shared cc, so cb uses the new listener without being told.
        a.c = rewardedVideoAdListener;
    }
}
