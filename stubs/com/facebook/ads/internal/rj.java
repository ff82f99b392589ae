// Stand-in for the ad SDK's obfuscated internal class rj (listener of the player prepared event ri) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class rj extends gr {

    public abstract void a(ri event);
}
