// Stand-in for the ad SDK's obfuscated internal interface ht (native ad data) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.view.View;

import com.facebook.ads.MediaView;

import java.util.List;

public interface ht extends dk {

    void a(boolean played, boolean bound);

    void a(View view, MediaView mediaView);

    void a(View view, MediaView mediaView, List<View> clickableViews);

    v B();

    Context C();

    Image E();

    String H();

    String I();

    String J();

    List<ht> K();

    String L();

    interface Image {
        String a();
    }
}
