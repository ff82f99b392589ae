// Stand-in for the ad SDK's obfuscated internal class rs (player volume event) (ads are not rebuilt).
package com.facebook.ads.internal;

public class rs {
}
