// Stand-in for the ad SDK's obfuscated internal class ra (player error event) (ads are not rebuilt).
package com.facebook.ads.internal;

public class ra {
}
