/*
 * Stand-in for mobile-ffmpeg's FFmpeg (the library is not served): runs the system's ffmpeg
 * program with the same arguments on a worker thread, hands each line it prints to the log
 * callback and the exit code to the execute callback on the main thread.
 */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong();

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = executionIds.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = execute(arguments);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(executionId, returnCode);
                    }
                });
            }
        }).start();
        return executionId;
    }

    private static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            // ffmpeg ends its progress lines with '\r', the others with '\n'.
            InputStream in = process.getInputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    log(line);
                } else {
                    line.append((char) c);
                }
            }
            log(line);
            return process.waitFor();
        } catch (Exception e) {
            log(new StringBuilder(String.valueOf(e)));
            return 1;
        }
    }

    private static void log(StringBuilder line) {
        LogCallback callback = Config.logCallback;
        if (line.length() > 0 && callback != null) {
            callback.apply(new LogMessage(line.toString()));
        }
        line.setLength(0);
    }
}
