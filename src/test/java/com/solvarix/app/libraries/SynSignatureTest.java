package com.solvarix.app.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SynSignatureTest {

    /** What the finger traced is in the PNG that save writes; clear empties the pad. */
    @Test
    public void savesTheTracedSignatureAsPng() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout content = new LinearLayout(activity);
        SynSignature pad = new SynSignature(activity, null);
        pad.setBackgroundColor(Color.WHITE);
        content.addView(pad, 200, 100);
        content.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 200, 100);
        assertFalse(pad.isTouch);

        long now = SystemClock.uptimeMillis();
        pad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 50, 0));
        pad.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        pad.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 180, 50, 0));
        assertTrue(pad.isTouch);

        File file = new File(activity.getCacheDir(), "sig/signature.png");
        pad.save(activity, content, content, file);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(200, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(100, 50)) < 64);
        assertEquals(Color.WHITE, saved.getPixel(100, 10));

        pad.clear();
        assertFalse(pad.isTouch);
    }
}
