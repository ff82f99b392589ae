// Stand-in for the ad SDK's obfuscated internal interface ao (rewarded ad call to action) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface ao {

    String a();
}
