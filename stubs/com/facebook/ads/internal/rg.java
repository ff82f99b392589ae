// Stand-in for the ad SDK's obfuscated internal class rg (player play event) (ads are not rebuilt).
package com.facebook.ads.internal;

public class rg {
}
