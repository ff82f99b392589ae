// Stand-in for the ad SDK's obfuscated internal class lu (reward server request) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.Executor;

public class lu {

    public lu(Context context, Map<String, String> params) {
    }

    public void a(a_2 listener) {
    }

    public void executeOnExecutor(Executor executor, String url) {
    }

    public interface a_2 {

        void a();

        void a(lv response);
    }
}
