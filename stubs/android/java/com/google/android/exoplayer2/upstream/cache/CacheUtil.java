/* Stand-in for ExoPlayer 2.11's CacheUtil (not served in this API version): only its ProgressListener type, which
   the app's TalentFragment implements. */
package com.google.android.exoplayer2.upstream.cache;

public final class CacheUtil {

    private CacheUtil() {
    }

    public interface ProgressListener {

        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }
}
