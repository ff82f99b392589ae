// Stand-in for the ad SDK's obfuscated internal class rl (listener of the player progress event rk) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class rl extends gr {

    public abstract void a(rk event);
}
