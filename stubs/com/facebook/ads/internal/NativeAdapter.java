// Stand-in for the ad SDK's internal base of the native ads an interstitial shows (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;

import java.util.EnumSet;
import java.util.Map;

import org.json.JSONObject;

public class NativeAdapter {

    public static AdData createAdData(Context context, Map<String, Object> data, String bidPayload, JSONObject payload) {
        return null;
    }

    public void load(Context context, EnumSet<CacheFlag> cacheFlags) {
    }

    public Orientation getOrientation() {
        return null;
    }

    public NativeAdType getViewType() {
        return null;
    }

    public String getClientToken() {
        return null;
    }

    public void putExtras(Intent intent) {
    }

    public void destroy() {
    }

    public interface NativeAdListener {

        void onError(AdError adError);

        void onAdLoaded(boolean useCache);
    }
}
