// Stand-in for the ad SDK's obfuscated internal class rk (player progress event) (ads are not rebuilt).
package com.facebook.ads.internal;

public class rk {
}
