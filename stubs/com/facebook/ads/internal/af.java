// Stand-in for the ad SDK's obfuscated internal class af (rewarded ad impression reporter) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

public class af {

    public af(Context context, AdEventManager adEventManager, sy request, le identifier, ImpressionCallback callback) {
    }

    public void a(bd adData) {
    }

    public void a() {
    }
}
