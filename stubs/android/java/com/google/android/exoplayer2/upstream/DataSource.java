/* Stand-in for ExoPlayer 2.11's DataSource (not served in this API version): only its Factory type, which the media
   sources take; the stand-in player reads no data through it. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
