// Stand-in for the Appodeal ads SDK (com.appodeal.ads.Appodeal): shows no ads; a native cache request reports "failed to load".
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.utils.Log;

import java.util.Collections;
import java.util.List;

public class Appodeal {
    public static final int BANNER_VIEW = 64;
    public static final int NATIVE = 512;

    private static NativeCallbacks nativeCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
    }

    /**
     * The Appodeal SDK loads ads in the background and reports the result later; this stub loads
     * none and, when NATIVE is among the types, reports a failure at once.
     */
    public static void cache(Activity activity, int adTypes) {
        if ((adTypes & NATIVE) != 0 && nativeCallbacks != null) {
            nativeCallbacks.onNativeFailedToLoad();
        }
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static void destroy(int adTypes) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static void setTesting(boolean testing) {
    }

    public static void setLogLevel(Log.LogLevel logLevel) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    public static List<NativeAd> getNativeAds(int count) {
        return Collections.emptyList();
    }
}
