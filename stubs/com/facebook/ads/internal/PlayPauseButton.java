// Stand-in for the ad SDK's internal play/pause toggle button, which is the obfuscated sl in the tree.
package com.facebook.ads.internal;

import android.content.Context;

public class PlayPauseButton extends sl {

    public PlayPauseButton(Context context) {
        super(context);
    }

    public PlayPauseButton(Context context, boolean light) {
        super(context, light);
    }
}
