// Stand-in for the ad SDK's obfuscated internal interface bd (rewarded ad data) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface bd {

    String a();

    String h();

    ao i();

    Layout j();

    Reward k();

    interface Layout {
        ba k();
    }

    interface Reward {
        String a();
    }
}
