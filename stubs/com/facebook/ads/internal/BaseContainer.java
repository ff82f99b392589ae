// Stand-in for the ad SDK's internal base container view (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.widget.RelativeLayout;

public class BaseContainer extends RelativeLayout {

    public BaseContainer(Context context) {
        super(context);
    }
}
