// Stand-in for the YouTube player's YouTubeInitializationResult: the stand-in player always initializes, so there is no failure to name.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
