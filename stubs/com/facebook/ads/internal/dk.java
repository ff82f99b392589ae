// Stand-in for the ad SDK's obfuscated internal interface dk (native ad data) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface dk {

    void a(if_ type);
}
