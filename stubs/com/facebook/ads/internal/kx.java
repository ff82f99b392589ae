// Stand-in for the ad SDK's obfuscated internal class kx (executors) (ads are not rebuilt).
package com.facebook.ads.internal;

import java.util.concurrent.Executor;

public class kx {

    public static Executor b;
}
