/*
 * A container view holding one ImageView that fills the container's height and wraps its width.
 * loadImage fetches a URL into that image through a new ImageLoader on each call.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class NativeImageView extends BaseContainer {

  private final ImageView imageView;

  public NativeImageView(Context context) {
    super(context);
    imageView = new ImageView(context);
    // Keeps the image's aspect ratio when the view is resized.
    imageView.setAdjustViewBounds(true);
    addView(
        imageView,
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }

  public void loadImage(String url) {
    ImageLoader imageLoader = new ImageLoader(imageView);
    imageLoader.prepare();
    imageLoader.load(url);
  }

}
