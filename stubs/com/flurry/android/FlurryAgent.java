package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Flurry analytics (a service; no served version has init(Context, String)): logs locally only. */
public class FlurryAgent {
    private static String apiKey;

    public static void init(Context context, String key) { apiKey = key; }

    public static void logEvent(String event) {
        if (apiKey != null) Log.i("FlurryAgent", event);
    }
}
