// Stand-in for Appodeal's utils.Log: only its LogLevel values.
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel {
        none, debug
    }
}
