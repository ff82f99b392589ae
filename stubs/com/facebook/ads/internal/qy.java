// Stand-in for the ad SDK's obfuscated internal class qy (player completion event) (ads are not rebuilt).
package com.facebook.ads.internal;

public class qy {

    public qy(int position, int duration) {
    }
}
