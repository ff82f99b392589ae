// Stand-in for the ad SDK's com.facebook.ads.CacheFlag (ads are not rebuilt).
package com.facebook.ads;

public enum CacheFlag {
}
