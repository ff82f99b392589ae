// Stand-in for the ad SDK's com.facebook.ads.VideoAutoplayBehavior (ads are not rebuilt).
package com.facebook.ads;

public enum VideoAutoplayBehavior {
    DEFAULT
}
