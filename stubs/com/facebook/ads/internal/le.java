// Stand-in for the ad SDK's obfuscated internal interface le (impression identifier) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface le {
}
