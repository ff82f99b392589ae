/*
 * Reports REWARDED_VIDEO_IMPRESSION to the view's listener when fired, and does nothing once that
 * listener is cleared.
 */
package com.facebook.ads.internal;

class RewardedVideoImpressionCallback extends ImpressionCallback {
    final RewardedVideoActivityView view;

    RewardedVideoImpressionCallback(RewardedVideoActivityView view) {
        this.view = view;
    }

    @Override
    public void a() {
        if (view.h != null) {
            view.h.a(rw.REWARDED_VIDEO_IMPRESSION.a());
        }
    }
}
