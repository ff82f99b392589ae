// Stand-in for the ad SDK's obfuscated internal interface ba (rewarded ad layout) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface ba {

    Orientation f();
}
