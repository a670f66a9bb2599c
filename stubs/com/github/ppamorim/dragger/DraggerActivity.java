package com.github.ppamorim.dragger;

import android.support.v7.app.AppCompatActivity;

/** Stand-in for com.github.ppamorim's DraggerActivity (not served): an AppCompatActivity that closes without the drag. */
public class DraggerActivity extends AppCompatActivity {
    public void setSlideEnabled(boolean enabled) { }

    public void closeActivity() { finish(); }
}
