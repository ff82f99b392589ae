// Stand-in for the ad SDK's internal wrapper of a logged throwable (ads are not rebuilt).
package com.facebook.ads.internal;

public class ThrowableWrapper {

    public ThrowableWrapper(Throwable throwable) {
    }
}
