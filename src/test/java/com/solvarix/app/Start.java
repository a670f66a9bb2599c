package com.solvarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the stub back end, then runs the app in Robolectric as a device
 * would (the manifest's application, then the launcher activity and each screen it hands over to) until the first
 * screen settles; prints what it shows and saves target/screenshot.png. -Dstart.key=SECRET starts another
 * application, as the app selector would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println("== package " + RuntimeEnvironment.getApplication().getPackageName());
        Backend.server();
        Backend.device();
        Backend.store(new com.solvarix.stubstore.StoreBillingService.Binder());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        if (System.getProperty("start.key") != null) intent.putExtra("applicationresponse", System.getProperty("start.key"));
        Activity screen = run(intent);
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
        System.out.println("== requests: " + Backend.server().log);
    }

    /** Starts the activity, then each activity it hands over to while it finishes, until one stays. */
    private static Activity run(Intent intent) throws Exception {
        while (true) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
            // a screen has settled when it has stayed 5 s without handing over (15 s for the launcher's loads)
            long settle = System.currentTimeMillis() + (type == LoadingActivity.class ? 15000 : 5000);
            Backend.until(() -> controller.get().isFinishing() || System.currentTimeMillis() > settle);
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (!controller.get().isFinishing() || next == null) return controller.get();
            System.out.println("== " + type.getSimpleName() + " -> " + next.getComponent().getShortClassName());
            intent = next;
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) return;
        if (view.getVisibility() == View.INVISIBLE) indent = indent + "(hidden) ";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
