// Stand-in for the ad SDK's obfuscated internal interface hh (ad event manager) (ads are not rebuilt).
package com.facebook.ads.internal;

import java.util.Map;

public interface hh {

    void l(String clientToken, Map<String, String> data);
}
