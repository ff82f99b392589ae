// Stand-in for the ad SDK's internal action for an ad URL (ads are not rebuilt).
package com.facebook.ads.internal;

public interface AdAction {

    void execute();
}
