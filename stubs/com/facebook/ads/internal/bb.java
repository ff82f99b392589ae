// Stand-in for the ad SDK's obfuscated internal class bb (rewarded ad data for its web player) (ads are not rebuilt).
package com.facebook.ads.internal;

public class bb {

    public static bb a(bd adData) {
        return null;
    }
}
