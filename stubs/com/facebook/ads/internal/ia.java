// Stand-in for the ad SDK's obfuscated internal class ia (reads the autoplay behaviour) (ads are not rebuilt).
package com.facebook.ads.internal;

import com.facebook.ads.VideoAutoplayBehavior;

public class ia {

    public static VideoAutoplayBehavior a(String behavior) {
        return null;
    }
}
