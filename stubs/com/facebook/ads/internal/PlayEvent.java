// Stand-in for the ad SDK's internal player play event (ads are not rebuilt).
package com.facebook.ads.internal;

public class PlayEvent {
}
