// Stand-in for the ad SDK's obfuscated internal class rt (listener of the player volume event rs) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class rt extends gr {

    public abstract void a(rs event);
}
