/*
 * Loads a banner ad into a web view from data passed in the extras map. loadAd parses the payload,
 * checks it with the validator, builds the web view, starts impression tracking on that view,
 * loads the HTML under a host picked from settings, and then hands the view to the listener.
 * BannerWebListener and BannerLoggingListener read the package-visible fields set here, so loadAd
 * must run before they get callbacks. onDestroy releases the web view.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.facebook.ads.AdError;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.adapters.BannerAdapterListener;
import com.facebook.ads.internal.protocol.AdPlacementType;
import com.facebook.ads.internal.settings.AdInternalSettings;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class BannerAdapter implements AdAdapter {

    static final String TAG = "s";

    /**
     * These package-visible fields are shared with the web and logging listeners, and loadAd sets
     * them.
     */
    Context context;
    AdConfig config;
    ImpressionTracker impressionTracker;
    BannerAdapterListener listener;
    private Map<String, Object> extras;

    private String clientToken;
    private AdWebView webView;
    /**
     * A strong reference is kept here because the web view gets only a weak reference. Clearing it
     * in onDestroy lets it be collected.
     */
    private AdWebView.Listener webListener;

    @Override
    public String getClientToken() {
        return clientToken;
    }

    @Override
    public final AdPlacementType getPlacementType() {
        return AdPlacementType.BANNER;
    }

    @Override
    public void onDestroy() {
        // Once webView is nulled, later calls do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
            webListener = null;
        }
    }

    public void loadAd(Context context, AdConfig config, AdSession session, BannerAdapterListener listener, Map<String, Object> extras) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.extras = extras;


        // The extras map must hold an AdDefinition under "definition" and a JSONObject under
        // "data"; any other types there make these casts throw.
        AdDefinition definition = (AdDefinition) this.extras.get("definition");
        AdPayload payload = AdPayload.parse((JSONObject) this.extras.get("data"));
        // The token is stored before validation, so getClientToken returns it even for a rejected
        // ad.
        clientToken = payload.getClientToken();

        // On rejection the listener gets error 2006, and no web view or tracker is built.
        if (AdValidator.shouldReject(this.context, payload, this.config)) {
            this.listener.onBannerError(this, AdError.internalError(2006));
            return;
        }

        webListener = new BannerWebListener(this, payload);
        webView = new AdWebView(this.context, new WeakReference<>(webListener), definition.getTemplate());
        webView.setSize(definition.getWidth(), definition.getHeight());

        BannerLoggingListener loggingListener = new BannerLoggingListener(this);
        // The tracker watches this web view through its viewability checker and reports
        // impressions through the logging listener.
        impressionTracker = new ImpressionTracker(this.context, this.config, this.webView, this.webView.getViewabilityChecker(), loggingListener);
        impressionTracker.start(payload);

        String urlPrefix = AdInternalSettings.getUrlPrefix();
        String host = TextUtils.isEmpty(urlPrefix) ? "https://www.facebook.com/" : String.format(Locale.US, "https://www.%s.facebook.com", urlPrefix);
        ((WebView) webView).loadDataWithBaseURL(host, payload.getHtml(), "text/html", "utf-8", null);

        // This fires once loading has started, not when the page finishes. Page completion reaches
        // BannerWebListener.onPageLoaded.
        if (this.listener != null) {
            this.listener.onBannerAdLoaded(this, webView);
        }
    }

}
