// Stand-in for Appodeal's NativeAd: the stand-in never loads one.
package com.appodeal.ads;

public interface NativeAd {
}
