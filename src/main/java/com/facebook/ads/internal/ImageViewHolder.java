/*
 * RecyclerView holder that keeps its NativeImageView typed, so callers get it without casting.
 */
package com.facebook.ads.internal;

import androidx.recyclerview.widget.RecyclerView;

class ImageViewHolder extends RecyclerView.ViewHolder {

  private NativeImageView view;

  ImageViewHolder(NativeImageView view) {
    super(view);
    this.view = view;
  }

  NativeImageView getView() {
    return view;
  }

}
