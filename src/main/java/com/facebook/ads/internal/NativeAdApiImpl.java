package com.facebook.ads.internal;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.VideoAutoplayBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers queries about a native ad by casting its ad data to ht, and registers its views for
 * interaction.
 */
public class NativeAdApiImpl implements NativeAdApi {

    private final NativeAd b;
    private final dk a;

    public NativeAdApiImpl(NativeAd nativeAd, dk adData) {
        this.b = nativeAd;
        this.a = adData;
        // Every ad data object passed in gets tagged NATIVE_UNKNOWN at construction.
        adData.a(if_.NATIVE_UNKNOWN);
    }

    @Override
    public void a(View view, final MediaView mediaView, MediaView mediaCover, List<View> listOfClickableView) {
        if (mediaView != null) {
            mediaView.getMediaViewApi().a(b);
        }
        if (mediaCover != null) {
            mediaCover.getMediaViewApi().a(a, false);
        }
        // A null list selects the two-argument overload; an empty list still takes the
        // three-argument one.
        if (listOfClickableView != null) {
            ((ht) a).a(view, mediaView, listOfClickableView);
        } else {
            ((ht) a).a(view, mediaView);
        }
    }

    @Override
    public VideoAutoplayBehavior b() {
        return ia.a(((ht) a).J());
    }

    public String c() {
        return ((ht) a).H();
    }

    String d() {
        return ((ht) a).I();
    }

    public List<NativeAd> e() {
        // Returns null rather than an empty list when there are no child ads; otherwise each child
        // is wrapped in a new NativeAd on every call.
        if (((ht) a).K() == null) {
            return null;
        }
        List<NativeAd> ads = new ArrayList<>();
        for (ht currentAd : ((ht) a).K()) {
            ads.add(new NativeAd(currentAd.C(), currentAd));
        }
        return ads;
    }

    /**
     * Checked in order, first match wins: a non-empty H() gives VIDEO even with children; e.g.
     * empty H() and two children gives CAROUSEL; IMAGE needs non-null E() with non-empty a().
     */
    @Override
    public NativeAd.AdCreativeType a() {
        if (!TextUtils.isEmpty(((ht) a).H())) return NativeAd.AdCreativeType.VIDEO;
        if (((ht) a).K() != null && !((ht) a).K().isEmpty()) return NativeAd.AdCreativeType.CAROUSEL;
        if (((ht) a).E() != null && !TextUtils.isEmpty(((ht) a).E().a())) return NativeAd.AdCreativeType.IMAGE;
        return NativeAd.AdCreativeType.UNKNOWN;
    }
}
