// Stand-in for Appodeal's NativeAdViewNewsFeed template: shows no ad.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.util.AttributeSet;

import com.appodeal.ads.NativeAdView;

public class NativeAdViewNewsFeed extends NativeAdView {
    public NativeAdViewNewsFeed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
