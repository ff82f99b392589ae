// Stand-in for the ad SDK's internal view constructor parameters (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.util.AttributeSet;

public interface ViewConstructorParams {

    int a();

    AttributeSet b();

    int c();

    int d();

    Context e();
}
