// Stand-in for the ad SDK's internal content change listener (ads are not rebuilt).
package com.facebook.ads.internal;

public interface ChangeListener {

    void onContentChanged();
}
