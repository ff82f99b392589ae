// Stand-in for the ad SDK's obfuscated internal interface mw (video player listener) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface mw {
}
