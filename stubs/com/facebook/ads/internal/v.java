// Stand-in for the ad SDK's obfuscated internal interface v (video data of a native ad) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface v {

    int u();
}
