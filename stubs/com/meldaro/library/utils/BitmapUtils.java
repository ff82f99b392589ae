// Stand-in for the maker's unpublished library class com.meldaro.library.utils.BitmapUtils: fits a bitmap to the notification large icon.
package com.meldaro.library.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Crops the bitmap to its centred square and scales it to the system's large notification icon size. */
    public static Bitmap toLargeIcon(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources res = Resources.getSystem();
        int width = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int height = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (width <= 0 || height <= 0) {
            return square;
        }
        return Bitmap.createScaledBitmap(square, width, height, true);
    }
}
