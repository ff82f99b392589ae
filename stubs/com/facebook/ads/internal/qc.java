// Stand-in for the ad SDK's obfuscated internal class qc (rewarded ad web player view) (ads are not rebuilt).
package com.facebook.ads.internal;

import android.content.Context;
import android.view.View;

public class qc extends View {

    public qc(Context context, bb adData, AdEventManager adEventManager, mg.a_2 listener, c_2 playerListener, boolean a, boolean b) {
        super(context);
    }

    public oa getAdWebView() {
        return null;
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public interface c_2 {

        void a(boolean ignoredClick);

        void a(sy request, le identifier);

        void b();

        void b_();

        void c();

        void d();
    }
}
