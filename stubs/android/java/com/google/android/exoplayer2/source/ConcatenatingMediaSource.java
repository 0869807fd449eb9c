/* Stand-in for ExoPlayer 2.11's ConcatenatingMediaSource (not served in this API version): a list of media sources
   that can be cleared; the stand-in player plays the first of them. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = new ArrayList<>(Arrays.asList(mediaSources));
    }

    public void clear() {
        mediaSources.clear();
    }

    @Override
    public Uri getUri() {
        return mediaSources.isEmpty() ? null : mediaSources.get(0).getUri();
    }
}
