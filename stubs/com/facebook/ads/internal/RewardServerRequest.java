// Stand-in for the ad SDK's internal reward server request (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.Executor;

public class RewardServerRequest {

    public RewardServerRequest(Context context, Map<String, String> params) {
    }

    public void a(Listener listener) {
    }

    public void executeOnExecutor(Executor executor, String url) {
    }

    public interface Listener {

        void a();

        void a(RewardServerResponse response);
    }
}
