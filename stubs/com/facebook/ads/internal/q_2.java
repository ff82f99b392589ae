// Stand-in for the ad SDK's obfuscated internal class q (impression callback), named q_2 in the tree (ads are not rebuilt).
package com.facebook.ads.internal;

public abstract class q_2 {

    public abstract void a();
}
