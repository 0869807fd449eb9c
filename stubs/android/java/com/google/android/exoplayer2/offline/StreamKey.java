/* Stand-in for ExoPlayer 2.11's StreamKey (not served in this API version): the element type of
   the stream key list that DownloadRequest takes (the app passes an empty list: the whole media is fetched). */
package com.google.android.exoplayer2.offline;

public final class StreamKey {
}
