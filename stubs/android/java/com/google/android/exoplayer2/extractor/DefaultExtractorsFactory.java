/* Stand-in for ExoPlayer 2.11's DefaultExtractorsFactory (not served in this API version): no extractor is rebuilt,
   so the factory only stands in the ExtractorMediaSource constructor. */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
