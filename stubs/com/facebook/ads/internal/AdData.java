// Stand-in for the ad SDK's internal data of a native ad and its images (ads are not rebuilt).
package com.facebook.ads.internal;

import java.util.List;

public interface AdData {

    List<Ad> getAds();

    interface Ad {
        Image getImage();
    }

    interface Image {
        String getUrl();
    }
}
