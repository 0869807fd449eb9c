/* Stand-in for ExoPlayer 2.11's SimpleExoPlayerView (not served in this API version): the older name of PlayerView,
   used by the app's layouts and casts. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
