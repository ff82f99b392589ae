// Stand-in for the ad SDK's internal ad session (ads are not rebuilt).
package com.facebook.ads.internal;

public interface AdSession {
}
