// Stand-in for the ad SDK's obfuscated internal class ef (adds views to a media view) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.view.View;
import android.view.ViewGroup;

public class ef implements cr {

    public void a(View view, int index, ViewGroup.LayoutParams layoutParams) {
    }
}
