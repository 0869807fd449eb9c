/* Stand-in for ExoPlayer 2.11's AspectRatioFrameLayout (not served in this API version): the media container of the
   app's post layouts; the app sizes it itself (layout params), so it is a plain FrameLayout. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
