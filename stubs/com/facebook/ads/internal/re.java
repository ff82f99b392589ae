// Stand-in for the ad SDK's obfuscated internal class re (player pause event) (ads are not rebuilt).
package com.facebook.ads.internal;

public class re {
}
