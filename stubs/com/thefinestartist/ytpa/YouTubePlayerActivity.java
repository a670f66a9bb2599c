package com.thefinestartist.ytpa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for com.thefinestartist.ytpa's YouTubePlayerActivity (a video player, not served): shows which video it was asked to play. */
public class YouTubePlayerActivity extends Activity {
    public static final String EXTRA_VIDEO_ID = "video_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("YouTube: " + getIntent().getStringExtra(EXTRA_VIDEO_ID));
        setContentView(view);
    }
}
