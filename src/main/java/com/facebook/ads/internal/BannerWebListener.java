/*
 * Handles callbacks from a banner's web view. URLs from the page become ad actions and may count
 * as clicks. Page load and unload start and stop the adapter's impression tracking.
 */
package com.facebook.ads.internal;

import android.net.Uri;
import android.util.Log;

import java.util.Map;

class BannerWebListener extends AdWebView.BaseListener {
    final BannerAdapter adapter;
    final AdPayload payload;

    BannerWebListener(BannerAdapter adapter, AdPayload payload) {
        this.adapter = adapter;
        this.payload = payload;
    }

    @Override
    public void onUrl(String text, Map<String, String> json) {
        Uri uri = Uri.parse(text);
        // A click is reported only for the fbad scheme with a host the factory accepts. Any other
        // URL still runs an action if the factory builds one.
        if ("fbad".equals(uri.getScheme()) && AdActionFactory.isFacebookHost(uri.getAuthority())
                && adapter.listener != null) {
            adapter.listener.onBannerAdClicked(adapter);
        }
        AdAction action = AdActionFactory.create(adapter.context, adapter.config, payload.getClientToken(), uri, json);
        if (action != null) {
            // Errors thrown by an action are logged and swallowed, so they do not escape into the
            // web view callback.
            try {
                action.execute();
            } catch (Exception e) {
                Log.e(BannerAdapter.TAG, "Error executing action", e);
            }
        }
    }

    @Override
    public void onPageLoaded() {
        if (adapter.impressionTracker != null) {
            adapter.impressionTracker.startTracking();
        }
    }

    @Override
    public void onPageUnloaded() {
        adapter.impressionTracker.stopTracking();
    }
}
