// Stand-in for the ad SDK's internal player progress event (ads are not rebuilt).
package com.facebook.ads.internal;

public class ProgressEvent {
}
