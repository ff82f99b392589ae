// Stand-in for the ad SDK's com.facebook.ads.AdError (ads are not rebuilt).
package com.facebook.ads;

public class AdError {

    public static final AdError SHOW_CALLED_BEFORE_LOAD_ERROR = new AdError();

    public static AdError internalError(int errorCode) {
        return new AdError();
    }
}
