// Stand-in for the ad SDK's internal view of an ad's headline, text and buttons (ads are not rebuilt).
package com.facebook.ads.internal;

import android.widget.LinearLayout;

public class AdContentLayout extends LinearLayout {

    public AdContentLayout(AdPresenter presenter, AdInfo adInfo, ViewOptions.Listener listener) {
        super(presenter.getContext());
    }

    public void update(String headline, String description, String ctaText, boolean hideInfo, boolean hideOptions) {
    }
}
