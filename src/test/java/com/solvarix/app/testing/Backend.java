package com.solvarix.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvarix.app.ui.activity.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solvarix.stubserver.StubServer;

import java.io.File;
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

    /** Loads the application of this secret key through the launcher, as the app does; returns the screen it opens next. */
    public static Intent load(String appSecretKey) throws Exception {
        server();
        device();
        store(new com.solvarix.stubstore.StoreBillingService.Binder());
        // each test has its own data directory, but FileProvider keeps the paths of the first one it served
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("applicationresponse", appSecretKey);
        final ActivityController<LoadingActivity> launcher = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        until(() -> launcher.get().isFinishing());
        return shadowOf(launcher.get()).getNextStartedActivity();
    }

    /** The stub's stored application at this index (0: the one this build is for), which a test may change as the back office would. */
    public static com.google.gson.JsonObject application(int index) {
        return server().data().getAsJsonArray("applications").get(index).getAsJsonObject();
    }

    /** What a device with the app store has: its billing service installed, bound to whoever asks. */
    public static void store(com.android.vending.billing.IInAppBillingService.Stub store) {
        Intent bind = new Intent(com.solvarix.stubstore.StoreBillingService.BIND_ACTION).setPackage(com.solvarix.stubstore.StoreBillingService.STORE_PACKAGE);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.serviceInfo = new android.content.pm.ServiceInfo();
        info.serviceInfo.packageName = com.solvarix.stubstore.StoreBillingService.STORE_PACKAGE;
        info.serviceInfo.name = com.solvarix.stubstore.StoreBillingService.class.getName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
    }

    /** What a device has and Robolectric leaves empty: its Android id. */
    public static void device() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** The answers kept in the app's cache are a minute old. */
    public static void minuteLater(File directory) {
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) minuteLater(file);
            else file.setLastModified(System.currentTimeMillis() - 60000);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), at most 20 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // the app's clock moves with the real one, so its delayed tasks run too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
