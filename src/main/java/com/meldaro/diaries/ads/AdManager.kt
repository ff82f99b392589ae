/*
 * Wraps the Appodeal SDK for banner and native ads, with one initialized flag that gates every
 * other call. initialize runs only after a GDPR consent decision, and only for users who have not
 * purchased, are not testing and are not suspended; it configures the SDK before starting it, and
 * destroy tears both ad types down again. Native ads are not auto-cached, so cacheNative must fill
 * the cache before showNative can bind an ad. When the cache is empty, showNative hides the view
 * and swaps in NativeLoadCallbacks, which retries the show on the next load and then restores the
 * shared default callbacks.
 */
package com.meldaro.diaries.ads

import android.app.Activity
import android.view.View
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeAd
import com.appodeal.ads.NativeAdView
import com.appodeal.ads.NativeCallbacks
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed
import com.appodeal.ads.utils.Log
import com.meldaro.diaries.config.FeatureFlags
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.library.gdpr.GdprConsent

object AdManager {

    /**
     * Each network in this list is disabled during initialize, before Appodeal.initialize is
     * called.
     */
    private val networks = listOf("adcolony", "chartboost", "mintegral", "ogury", "tapjoy", "startapp", "unity_ads", "vungle")

    /**
     * Set only by a completed initialize and cleared only by destroy. While it is false, the show,
     * hide, cache and resume calls do nothing, and showNative hides its view.
     */
    private var initialized: Boolean = false

    // While suspended, ads are neither initialized nor destroyed.
    var suspended: Boolean = false

    // Appodeal application key; initialization is skipped while it is empty.
    private val appKey = "YOUR_APPODEAL_APP_KEY"

    /**
     * Needed because auto-caching of native ads is switched off during initialize; without this
     * call getNativeAds finds nothing to show.
     */
    fun cacheNative(activity: Activity) {
        DebugLogger.instance.log("AdManager cacheNative $initialized")
        if (initialized) {
            Appodeal.cache(activity, Appodeal.NATIVE)
        }
    }

    fun hideBanner(activity: Activity) {
        if (initialized) {
            Appodeal.hide(activity, Appodeal.BANNER_VIEW)
        }
    }

    fun initialize(activity: Activity) {
        DebugLogger.instance.log("AdManager onCreate $initialized")
        // Nothing is set up until the user has answered the consent question, so initialize must
        // be called again after the decision to start ads.
        if (!GdprConsent.isConsentDecided(activity)) {
            return
        }
        if (!AppPreferences.instance.isPurchased(activity) && !suspended && !AppPreferences.instance.isTesting(activity)) {
            if (appKey.isEmpty()) {
                return
            }
            Appodeal.disableLocationPermissionCheck()
            Appodeal.disableWriteExternalStoragePermissionCheck()
            for (network in networks) {
                Appodeal.disableNetwork(activity, network)
            }
            // Tells the SDK which layout view receives BANNER_VIEW ads; like the other options, it
            // is set before initialize.
            Appodeal.setBannerViewId(R.id.appodeal_banner_view)
            // Test ads and debug-level SDK logging both follow the same FeatureFlags.isEnabled()
            // value.
            Appodeal.setTesting(FeatureFlags.isEnabled())
            Appodeal.setLogLevel(if (FeatureFlags.isEnabled()) Log.LogLevel.debug else Log.LogLevel.none)
            // Native ads then load only through explicit cacheNative calls.
            Appodeal.setAutoCache(Appodeal.NATIVE, false)
            Appodeal.setNativeCallbacks(nativeCallbacks)
            // Both ad types are requested with one bitmask, and the last argument passes whether
            // consent allows personalized ads.
            Appodeal.initialize(
                    activity,
                    appKey,
                    Appodeal.BANNER_VIEW or Appodeal.NATIVE,
                    GdprConsent.isPersonalizedAllowed(activity))
            initialized = true
            DebugLogger.instance.log("AdManager initialized")
        }
    }

    fun destroy() {
        DebugLogger.instance.log("AdManager onDestroy $initialized")
        // A suspended manager keeps the SDK alive, so initialized stays true and ads can be shown
        // again without another initialize.
        if (initialized && !suspended) {
            Appodeal.destroy(Appodeal.BANNER_VIEW)
            Appodeal.destroy(Appodeal.NATIVE)
            initialized = false
        }
    }

    /**
     * Forwards the activity resume for the banner type only.
     */
    fun onResume(activity: Activity) {
        if (initialized) {
            Appodeal.onResume(activity, Appodeal.BANNER_VIEW)
        }
    }

    fun showBanner(activity: Activity) {
        DebugLogger.instance.log("AdManager showBanner $initialized")
        if (initialized) {
            Appodeal.show(activity, Appodeal.BANNER_VIEW)
        }
    }

    fun showNative(view: NativeAdView, placement: String) {
        DebugLogger.instance.log("AdManager showNative $initialized")
        if (!initialized) {
            view.visibility = View.GONE
            return
        }
        // Asks for at most one ad; a null or empty result means nothing is cached yet.
        val ad = Appodeal.getNativeAds(1)
        if (ad == null || ad.isEmpty()) {
            DebugLogger.instance.log("AdManager: no native ads")
            view.visibility = View.GONE
            // Replaces the shared callbacks, so the next onNativeLoaded re-enters showNative with
            // this same view and placement.
            Appodeal.setNativeCallbacks(NativeLoadCallbacks(view, placement))
        } else {
            view.visibility = View.VISIBLE
            DebugLogger.instance.log("AdManager: has native ads")
            // Only these two view subclasses get the ad bound; any other NativeAdView stays
            // visible but has no ad set.
            when (view) {
                is NativeAdViewNewsFeed -> {
                    view.setPlacement(placement)
                    view.setNativeAd(ad[0])
                }
                is NativeAdViewContentStream -> {
                    view.setPlacement(placement)
                    view.setNativeAd(ad[0])
                }
            }
        }
    }

    /**
     * Default callbacks that only log; initialize installs them, and NativeLoadCallbacks restores
     * them after a pending load completes.
     */
    private val nativeCallbacks = AdManagerCallbacks()

    private class AdManagerCallbacks : NativeCallbacks {

        override fun onNativeClicked(ad: NativeAd?) {
            DebugLogger.instance.log("AdManager: onNativeClicked")
        }

        override fun onNativeExpired() {
            DebugLogger.instance.log("AdManager: onNativeExpired")
        }

        override fun onNativeFailedToLoad() {
            DebugLogger.instance.log("AdManager: onNativeFailedToLoad")
        }

        override fun onNativeLoaded() {
            DebugLogger.instance.log("AdManager: onNativeLoaded")
        }

        override fun onNativeShown(ad: NativeAd?) {
            DebugLogger.instance.log("AdManager: onNativeShown")
        }
    }

    // Shows the pending native ad once it has loaded, then restores the default callbacks.
    private class NativeLoadCallbacks constructor(private val view: NativeAdView, private val placement: String) : NativeCallbacks {
        override fun onNativeClicked(ad: NativeAd?) {
            DebugLogger.instance.log("AdManager: onNativeClicked")
        }

        override fun onNativeExpired() {
            DebugLogger.instance.log("AdManager: onNativeExpired")
        }

        override fun onNativeFailedToLoad() {
            DebugLogger.instance.log("AdManager: onNativeFailedToLoad")
        }

        /**
         * Re-runs showNative with the saved view, which binds the ad if the cache is now filled,
         * and then puts the shared logging callbacks back.
         */
        override fun onNativeLoaded() {
            DebugLogger.instance.log("AdManager: onNativeLoaded")
            showNative(view, placement)
            Appodeal.setNativeCallbacks(nativeCallbacks)
        }

        override fun onNativeShown(ad: NativeAd?) {
            DebugLogger.instance.log("AdManager: onNativeShown")
        }
    }
}
