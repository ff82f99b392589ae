// Stand-in for Appodeal's NativeAdViewContentStream template: shows no ad.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.util.AttributeSet;

import com.appodeal.ads.NativeAdView;

public class NativeAdViewContentStream extends NativeAdView {
    public NativeAdViewContentStream(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
