// Stand-in for the ad SDK's internal web view that shows a banner (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdWebView extends WebView {

    public AdWebView(Context context, WeakReference<Listener> listener, int template) {
        super(context);
    }

    public void setSize(int width, int height) {
    }

    public ViewabilityChecker getViewabilityChecker() {
        return null;
    }

    public interface Listener {

        void onUrl(String url, Map<String, String> data);

        void onPageLoaded();

        void onPageUnloaded();
    }

    public abstract static class BaseListener implements Listener {
    }
}
