// Stand-in for the ad SDK's internal impression logging listener (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class LoggingImpressionListener {

    public abstract void onImpression();
}
