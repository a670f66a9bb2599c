package com.thin.downloadmanager.util;

/** Stand-in for com.thin.downloadmanager's Log (not served): hands on to android.util.Log. */
public class Log {
    public static int d(String tag, String msg) { return android.util.Log.d(tag, msg); }
    public static int e(String tag, String msg) { return android.util.Log.e(tag, msg); }
}
