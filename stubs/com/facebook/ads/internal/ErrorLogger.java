// Stand-in for the ad SDK's internal error logger (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

public class ErrorLogger {

    public static void logError(Context context, String category, ErrorCodes code, ThrowableWrapper error) {
    }
}
