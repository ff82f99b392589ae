// Stand-in for the ad SDK's obfuscated internal interface lv (reward server response) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface lv {

    boolean a();
}
