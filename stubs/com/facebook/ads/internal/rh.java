// Stand-in for the ad SDK's obfuscated internal class rh (listener of the player play event rg) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class rh extends gr {

    public abstract void a(rg event);
}
