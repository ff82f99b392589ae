// Stand-in for the ad SDK's obfuscated internal class rn (listener of the player seek event rm) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class rn extends gr {

    public abstract void a(rm event);
}
