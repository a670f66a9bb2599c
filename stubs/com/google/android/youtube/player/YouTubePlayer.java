package com.google.android.youtube.player;

/** Stand-in for the YouTube Android player API (not served): the player styles only. */
public interface YouTubePlayer {
    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }
}
