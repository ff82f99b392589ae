// Stand-in for the ad SDK's internal player seek event (ads are not rebuilt).
package com.facebook.ads.internal;

public class SeekEvent {
}
