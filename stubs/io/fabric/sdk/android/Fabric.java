// Stand-in for Fabric (io.fabric.sdk.android.Fabric): set up once per process with its kits; reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Kit<?>[] kits;

    private Fabric(Kit<?>[] kits) {
        this.kits = kits;
    }

    /**
     * Kits are kept, never initialized.
     */
    public static synchronized Fabric with(Context context, Kit<?>... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }
}
