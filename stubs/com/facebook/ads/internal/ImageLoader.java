// Stand-in for the ad SDK's internal image loader (ads are not rebuilt).
package com.facebook.ads.internal;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageLoader {

    public ImageLoader(ImageView imageView) {
    }

    public ImageLoader(ImageView imageView, int blurRadius, int downsample) {
    }

    public void setSize(int width, int height) {
    }

    public void setPlaceholder(Drawable placeholder) {
    }

    public void setListener(ImageLoaderActionListener listener) {
    }

    public void prepare() {
    }

    public void reset() {
    }

    public void load(String url) {
    }
}
