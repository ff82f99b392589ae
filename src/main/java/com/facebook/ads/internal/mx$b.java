package com.facebook.ads.internal;

/**
 * Reports the impression; dropped once teardown has cleared h.
 */
class mx$b extends q_2 {
    final mx view;

    mx$b(mx view) {
        this.view = view;
    }

    @Override
    public void a() {
        if (view.h != null) {
            view.h.a(rw.REWARDED_VIDEO_IMPRESSION.a());
        }
    }
}
