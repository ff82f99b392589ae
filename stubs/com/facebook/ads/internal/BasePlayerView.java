// Stand-in for the ad SDK's internal base of views laid over the video player (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BasePlayerView extends RelativeLayout {

    public BasePlayerView(Context context) {
        super(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onAttach() {
    }

    protected void onDetach() {
    }

    protected AdsBaseVideoView getVideoView() {
        return null;
    }
}
