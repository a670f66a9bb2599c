package com.solvarix.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvarix.stubserver.StubServer;

import java.util.concurrent.Callable;

/** Test helpers: the stub back end of this JVM, and running the main looper until the app's answer has come. */
public final class Backend {
    private Backend() {
    }

    public static StubServer server() {
        try {
            return StubServer.startDefault();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), at most 20 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
