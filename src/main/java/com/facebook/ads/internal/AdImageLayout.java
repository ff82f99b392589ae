/*
 * Builds a full-size ad view that stacks a center-cropped background image, a tinted layer and a
 * wrapper holding the ad's content layout, in that drawing order. The constructor reads the
 * presenter's orientation once. It uses that orientation to size both the image request and the
 * wrapper, so a later rotation does not resize them. updateContent only forwards new text and
 * visibility flags to the content layout created here.
 */
package com.facebook.ads.internal;

import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

class AdImageLayout extends FrameLayout {

    final AdContentLayout contentLayout;

    public AdImageLayout(AdPresenter presenter, AdInfo adInfo, int height, int width, ViewOptions.Listener contentCallback) {
        super(presenter.getContext());
        int currentOrientation = presenter.getOrientation();
        // Any orientation other than portrait, including an undefined one, is treated as
        // landscape.
        boolean landscape = currentOrientation != Configuration.ORIENTATION_PORTRAIT;
        ImageView adImage = new ImageView(getContext());
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader imageLoader = new ImageLoader(adImage, 12, 8);
        // In landscape the first size is the screen height in pixels and the second is the given
        // width. In portrait they are the given height and the screen width.
        imageLoader.setSize(landscape ? ViewHelper.displayMetrics.heightPixels : height, landscape ? width : ViewHelper.displayMetrics.widthPixels);
        imageLoader.setPlaceholder(SdkSettings.getPlaceholder(getContext()));
        // Only the image of the first ad in the presenter's data is loaded, and this requires at
        // least one ad.
        imageLoader.load(presenter.getAdData().getAds().get(0).getImage().getUrl());
        final LayoutParams adImageLayoutParams = new LayoutParams(-1, -1);
        addView(adImage);
        FrameLayout opaqueLayer = new FrameLayout(presenter.getContext());
        // The layer is added after the image so it draws over it, and it uses the same full-frame
        // layout params.
        addView(opaqueLayer, adImageLayoutParams);
        opaqueLayer.setBackgroundColor(-1507645649);
        FrameLayout wrapper = new FrameLayout(presenter.getContext());
        // In landscape the wrapper takes the given width and the full height. In portrait it takes
        // the full width and the given height.
        int wrapperWidth = landscape ? width : -1;
        int wrapperHeight = landscape ? -1 : height;
        LayoutParams wrapperLayoutParams = new LayoutParams(wrapperWidth, wrapperHeight);
        wrapperLayoutParams.gravity = 48;
        addView(wrapper, wrapperLayoutParams);
        contentLayout = new AdContentLayout(presenter, adInfo, contentCallback);
        LayoutParams contentLayoutParams = new LayoutParams(-1, -2);
        contentLayoutParams.gravity = Gravity.CENTER;
        wrapper.addView(contentLayout, contentLayoutParams);
    }

    /**
     * Only the content layout changes here; the image and the tinted layer keep what the
     * constructor set.
     */
    public void updateContent(String headline, String description, String ctaText, boolean hideInfo, boolean hideOptions) {
        contentLayout.update(headline, description, ctaText, hideInfo, hideOptions);
    }

}
