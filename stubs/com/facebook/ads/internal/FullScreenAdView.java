// Stand-in for the ad SDK's internal view of a full-screen ad activity (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface FullScreenAdView {

    void a();

    void a(Intent intent, Bundle bundle, ec activityHost);

    void a(Bundle bundle);

    void b(boolean resumed);

    void b_(boolean buttonPressed);

    interface Listener {

        void a(String event);

        void a(String event, CompletionEvent data);

        void a(View view);
    }
}
