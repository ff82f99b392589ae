// Stand-in for the ad SDK's internal image loader listener (ads are not rebuilt).
package com.facebook.ads.internal;

public interface ImageLoaderActionListener {
}
