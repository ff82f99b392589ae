// Stand-in for the ad SDK's internal banner definition (ads are not rebuilt).
package com.facebook.ads.internal;

public interface AdDefinition {

    int getTemplate();

    int getWidth();

    int getHeight();
}
