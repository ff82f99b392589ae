// Stand-in for the ad SDK's obfuscated internal interface sy (impression request) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface sy {
}
