// Stand-in for the ad SDK's obfuscated internal class mf (sets an activity's orientation) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.app.Activity;

public class mf {

    public static void a(Activity activity, int orientation) {
    }
}
