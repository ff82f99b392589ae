// Stand-in for the ad SDK's internal player error event (ads are not rebuilt).
package com.facebook.ads.internal;

public class ErrorEvent {
}
