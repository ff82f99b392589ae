// Stand-in for Appodeal's NativeAdView: an empty FrameLayout that keeps the ad, placement and button colour it is given.
package com.appodeal.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;
    private String placement;
    private int callToActionColor;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setCallToActionColor(int color) {
        callToActionColor = color;
    }
}
