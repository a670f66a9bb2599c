package com.solvarix.app.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solvarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of src/main/res inflates, with the app's theme and custom views. */
    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        File[] layouts = new File("src/main/res/layout").listFiles();
        assertTrue(layouts.length > 50);
        for (File layout : layouts) {
            String name = layout.getName().replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            try {
                assertNotNull(LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
