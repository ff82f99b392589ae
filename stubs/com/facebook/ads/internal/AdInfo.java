// Stand-in for the ad SDK's internal ad info type (ads are not rebuilt).
package com.facebook.ads.internal;

public interface AdInfo {
}
