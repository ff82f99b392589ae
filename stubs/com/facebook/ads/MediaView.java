// Stand-in for the ad SDK's com.facebook.ads.MediaView (ads are not rebuilt).
package com.facebook.ads;

import com.facebook.ads.internal.MediaViewApi;

public abstract class MediaView {

    public abstract MediaViewApi getMediaViewApi();
}
