/*
 * Stand-in for mobile-ffmpeg's Config (the library is not served): holds the return codes and
 * the log callback that FFmpeg hands each line of the ffmpeg program's output to.
 */
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile LogCallback logCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }
}
