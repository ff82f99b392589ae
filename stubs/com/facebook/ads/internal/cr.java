// Stand-in for the ad SDK's obfuscated internal interface cr (media view child adder) (ads are not rebuilt).
package com.facebook.ads.internal;

public interface cr {
}
