/* Stand-in for mobile-ffmpeg's Config (not served): the return codes FFmpeg.executeAsync answers with. */
package com.arthenica.mobileffmpeg;

public final class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private Config() {
    }
}
