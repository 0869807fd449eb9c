/* Stand-in for ExoPlayer 2.11's MediaSource (not served in this API version): a media source is only the address of
   the media here; the stand-in SimpleExoPlayer reads it through getUri (no extractor or loader is rebuilt). */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
