// Stand-in for the ad SDK's obfuscated internal enum if (native ad types) (ads are not rebuilt).
package com.facebook.ads.internal;

public enum if_ {
    NATIVE_UNKNOWN
}
