// Stand-in for the ad SDK's obfuscated internal class qz (listener of the player completion event qy) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class qz extends gr {

    public abstract void a(qy event);
}
