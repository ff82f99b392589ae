// Stand-in for the ad SDK's internal banner payload (ads are not rebuilt).
package com.facebook.ads.internal;

import org.json.JSONObject;

public abstract class AdPayload {

    public static AdPayload parse(JSONObject data) {
        return null;
    }

    public abstract String getClientToken();

    public abstract String getHtml();
}
