// Stand-in for the ad SDK's obfuscated internal class rb (listener of the player error event ra) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class rb extends gr {

    public abstract void a(ra event);
}
