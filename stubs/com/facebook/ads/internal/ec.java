// Stand-in for the ad SDK's obfuscated internal interface ec (full-screen ad activity host) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.app.Activity;

public interface ec {

    void a(c_2 listener);

    void b(c_2 listener);

    Activity i();

    interface c_2 {
        boolean a();
    }
}
