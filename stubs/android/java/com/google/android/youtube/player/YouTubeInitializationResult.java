/* Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served): the failure reason type of
   YouTubePlayer.OnInitializedListener; the stand-in player always initialises. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
