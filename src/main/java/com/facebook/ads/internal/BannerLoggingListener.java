/*
 * Forwards impressions from the tracker to the adapter's banner listener, reading that listener at
 * call time and skipping it when it is null.
 */
package com.facebook.ads.internal;

class BannerLoggingListener extends LoggingImpressionListener {

    final BannerAdapter adapter;

    BannerLoggingListener(BannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImpression() {
        if (adapter.listener != null) {
            adapter.listener.onBannerLoggingImpression(adapter);
        }
    }
}
