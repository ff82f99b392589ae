// Stand-in for the ad SDK's internal player buffer event (ads are not rebuilt).
package com.facebook.ads.internal;

public class BufferEvent {
}
