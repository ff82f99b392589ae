// Stand-in for the ad SDK's obfuscated internal class ri (player prepared event) (ads are not rebuilt).
package com.facebook.ads.internal;

public class ri {
}
