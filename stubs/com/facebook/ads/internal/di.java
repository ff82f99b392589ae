// Stand-in for the ad SDK's obfuscated internal interface di (media view video API) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.view.View;

import com.facebook.ads.MediaViewVideoRenderer;

public interface di {

    cr a();

    void a(cx viewConfig, MediaViewVideoRenderer videoRenderer);

    void a(boolean autoplay);

    void a(float volume);

    int b();

    int d();

    float e();

    View g();
}
