// Stand-in for the ad SDK's internal native ad API (ads are not rebuilt).
package com.facebook.ads.internal;

import android.view.View;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.VideoAutoplayBehavior;

import java.util.List;

public interface NativeAdApi {

    NativeAd.AdCreativeType a();

    void a(View view, MediaView mediaView, MediaView mediaCover, List<View> clickableViews);

    VideoAutoplayBehavior b();
}
