// Stand-in for the ad SDK's internal impression callback (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class ImpressionCallback {

    public abstract void a();
}
