// Stand-in for the ad SDK's internal view options and their listener (ads are not rebuilt).
package com.facebook.ads.internal;

public class ViewOptions {

    public interface Listener {
    }
}
