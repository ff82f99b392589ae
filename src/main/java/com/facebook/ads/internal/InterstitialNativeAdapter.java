/*
 * Shows a native-format ad as a full-screen interstitial. initialize reads the ad payload, picks
 * an image, video, carousel or playable NativeAdapter, and starts that adapter's load. loadAd
 * separately starts an InterstitialLoader tied to this instance's random id. Completion arrives
 * through onAdLoaded, which marks the ad ready, and errors are forwarded to the
 * InterstitialAdapterListener. show then launches the resolved activity in a new task, passing
 * orientation, ids, request data and the inner adapter's own extras. initialize must run before
 * show, getViewType, getClientToken or onDestroy, because they all use the inner adapter.
 */
package com.facebook.ads.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.adapters.InterstitialAdapterListener;
import com.facebook.ads.internal.protocol.AdPlacementType;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InterstitialNativeAdapter implements AdAdapter, NativeAdapter.NativeAdListener {

  /**
   * Random id for this instance, passed both to the InterstitialLoader and in the show intent as
   * uniqueId.
   */
  private final String uniqueId = UUID.randomUUID().toString();
  private NativeAdapter adapter;
  private boolean loaded;
  private InterstitialLoader loader;
  private boolean useCache;

  public Context context;
  public InterstitialAdapterListener listener;
  public String placementId;
  public String mediationData;
  public long requestTime;

  @Override
  public void onError(AdError adError) {
    if (listener != null) {
      listener.onInterstitialError(this, adError);
    }
  }

  @Override
  public void cancel() {
    // Calling cancel before loadAd does nothing.
    if (loader == null) {
      return;
    }

    loader.cancel();
  }

  public boolean show() {
    // Showing before onAdLoaded reports SHOW_CALLED_BEFORE_LOAD_ERROR to the listener, if one is
    // set, and returns false without starting anything.
    if (!loaded) {
      if (listener != null) {
        listener.onInterstitialError(this, AdError.SHOW_CALLED_BEFORE_LOAD_ERROR);
      }

      return false;
    }

    Intent intent = new Intent(context, ActivityResolver.getActivityClass());

    final WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int currentOrientation = windowManager.getDefaultDisplay().getRotation();

    Orientation orientation = adapter.getOrientation();
    // A value of -1 means no fixed orientation; otherwise the lock follows the current rotation.
    // For example, a LANDSCAPE ad on a display at ROTATION_270 gets REVERSE_LANDSCAPE, and any
    // other ad at ROTATION_90 gets plain PORTRAIT.
    int predefinedOrientationKey;
    if (orientation == Orientation.UNSPECIFIED) {
      predefinedOrientationKey = -1;
    } else if (orientation == Orientation.LANDSCAPE) {
      predefinedOrientationKey =
          (currentOrientation == Surface.ROTATION_180
                  || currentOrientation == Surface.ROTATION_270)
              ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
              : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    } else {
      predefinedOrientationKey =
          (currentOrientation == Surface.ROTATION_180)
              ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
              : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    intent.putExtra("predefinedOrientationKey", predefinedOrientationKey);

    intent.putExtra("uniqueId", uniqueId);
    intent.putExtra("placementId", placementId);
    intent.putExtra("requestTime", requestTime);
    intent.putExtra("viewType", getViewType());
    intent.putExtra("useCache", useCache);
    intent.putExtra("mediationData", mediationData);
    adapter.putExtras(intent);
    // Starting an activity from a context that is not an Activity requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException exception) {
      ErrorLogger.logError(
          context, "an_activity", ErrorCodes.ACTIVITY_NOT_FOUND, new ThrowableWrapper(exception));
      Log.e(
          "FBAudienceNetwork",
          "Can't start AudienceNetworkActivity. "
              + "Make sure that it's in your AndroidManifest.xml file.",
          exception);

      return false;
    }

    return true;
  }

  NativeAdType getViewType() {
    return adapter.getViewType();
  }

  @Override
  public String getClientToken() {
    return adapter.getClientToken();
  }

  @Override
  public final AdPlacementType getPlacementType() {
    return AdPlacementType.INTERSTITIAL;
  }

  @Override
  public void onDestroy() {
    adapter.destroy();
  }

  @Override
  public void loadAd() {
    loader = new InterstitialLoader(context, uniqueId, this, listener);
    loader.load();
  }

  @Override
  public void onAdLoaded(boolean useCache) {
    // Nothing here resets loaded, so later show calls keep passing the check.
    loaded = true;
    this.useCache = useCache;
    listener.onInterstitialAdLoaded(this);
  }

  public void initialize(
      Context context,
      InterstitialAdapterListener listener,
      Map<String, Object> data,
      EnumSet<CacheFlag> cacheFlags,
      String bidPayload) {
    // The ad payload is read from the data entry; its ct value goes to whichever adapter gets
    // built.
    JSONObject payload = (JSONObject) data.get("data");
    String resolvedUrl = payload.optString("ct");
    NativeAdType adType;

    // The checks run in this order, so a payload with both carousel and video_url becomes a
    // carousel ad. A payload with none of these keys falls back to an image ad.
    if (payload.has("carousel")) {
      adType = NativeAdType.INTERSTITIAL_NATIVE_CAROUSEL;
    } else if (payload.has("playable_data")) {
      adType = NativeAdType.INTERSTITIAL_NATIVE_PLAYABLE;
    } else if (payload.has("video_url")) {
      adType = NativeAdType.INTERSTITIAL_NATIVE_VIDEO;
    } else {
      adType = NativeAdType.INTERSTITIAL_NATIVE_IMAGE;
    }

    switch (adType) {
      case INTERSTITIAL_NATIVE_IMAGE:
        adapter =
            new NativeImageAdapter(
                NativeAdapter.createAdData(context, data, bidPayload, payload), this, resolvedUrl);
        break;
      case INTERSTITIAL_NATIVE_VIDEO:
        adapter =
            new NativeVideoAdapter(
                NativeAdapter.createAdData(context, data, bidPayload, payload), this, resolvedUrl);
        break;
      case INTERSTITIAL_NATIVE_CAROUSEL:
        adapter =
            new NativeCarouselAdapter(
                NativeAdapter.createAdData(context, data, bidPayload, payload), this, resolvedUrl);
        break;
      case INTERSTITIAL_NATIVE_PLAYABLE:
        adapter =
            new NativePlayableAdapter(
                NativeAdapter.createAdData(context, data, bidPayload, payload), this, resolvedUrl);
        break;
    }

    // The inner adapter was built with this instance as its listener, so its result comes back
    // through onAdLoaded or onError.
    adapter.load(context, cacheFlags);
  }
}
