/* Stand-in for mobile-ffmpeg's ExecuteCallback (not served): told the return code of an FFmpeg.executeAsync run. */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}
