// Stand-in for the ad SDK's obfuscated internal interface cx (view constructor parameters) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.util.AttributeSet;

public interface cx {

    int a();

    AttributeSet b();

    int c();

    int d();

    Context e();
}
