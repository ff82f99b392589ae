// Stand-in for the ad SDK's obfuscated internal class ks (JSON helper) (ads are not rebuilt).
package com.facebook.ads.internal;

import java.util.Map;

public class ks {

    public static String a(Map<String, String> data) {
        return null;
    }
}
