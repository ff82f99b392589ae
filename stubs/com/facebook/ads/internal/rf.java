// Stand-in for the ad SDK's obfuscated internal class rf (listener of the player pause event re) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class rf extends gr {

    public abstract void a(re event);
}
