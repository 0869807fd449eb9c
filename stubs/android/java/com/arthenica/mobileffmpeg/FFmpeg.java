/* Stand-in for mobile-ffmpeg's FFmpeg (not served; its encoder is native code and is not rebuilt): executeAsync
   writes the output file, named last in the arguments, as a copy of the first "-i" input, on a background thread,
   and answers on the main thread with RETURN_CODE_SUCCESS, or 1 when the copy fails. */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public final class FFmpeg {

    private static final AtomicLong executions = new AtomicLong();

    private FFmpeg() {
    }

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = executions.incrementAndGet();
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int returnCode = Config.RETURN_CODE_SUCCESS;
            try {
                int input = Arrays.asList(arguments).indexOf("-i") + 1;
                if (input == 0) {
                    throw new IOException("No input");
                }
                Files.copy(Paths.get(arguments[input]), Paths.get(arguments[arguments.length - 1]),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException | RuntimeException e) {
                returnCode = 1;
            }
            int answer = returnCode;
            mainThread.post(() -> callback.apply(executionId, answer));
        }).start();
        return executionId;
    }
}
