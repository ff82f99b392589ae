// Stand-in for the ad SDK's internal video API of a media view (ads are not rebuilt).
package com.facebook.ads.internal;

import android.view.View;

import com.facebook.ads.MediaViewVideoRenderer;

public interface MediaViewVideoRendererApi {

    cr a();

    void a(ViewConstructorParams viewConfig, MediaViewVideoRenderer videoRenderer);

    void a(boolean autoplay);

    void a(float volume);

    int b();

    int d();

    float e();

    View g();
}
