// Stand-in for the ad SDK's obfuscated internal class rm (player seek event) (ads are not rebuilt).
package com.facebook.ads.internal;

public class rm {
}
