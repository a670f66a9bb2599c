package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric (the crash-reporting service's loader, not served): starts no kit. */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
