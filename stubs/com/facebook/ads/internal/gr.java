// Stand-in for the ad SDK's obfuscated internal class gr (player event listener) (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class gr {
}
