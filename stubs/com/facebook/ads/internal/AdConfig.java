// Stand-in for the ad SDK's internal ad configuration (ads are not rebuilt).
package com.facebook.ads.internal;

public interface AdConfig {
}
