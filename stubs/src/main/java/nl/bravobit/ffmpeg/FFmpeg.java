// Stand-in for bravobit FFmpeg-Android's FFmpeg: runs the machine's ffmpeg binary
// (/usr/bin/ffmpeg) with the caller's arguments on a background thread and reports to an
// ExecuteBinaryResponseHandler on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String BINARY = "/usr/bin/ffmpeg";
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here; the library uses it to find the ffmpeg binary bundled with the
     * app.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * This only checks that the file can be run; the library also checks the device's CPU type and
     * installs its own binary.
     */
    public boolean isSupported() {
        return new File(BINARY).canExecute();
    }

    /**
     * Runs ffmpeg with exactly these arguments: onStart, each line of its output (lines end at
     * '\n' or '\r') to onProgress, then onSuccess or onFailure by its exit code, then onFinish.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    List<String> command = new ArrayList<>();
                    command.add(BINARY);
                    command.addAll(Arrays.asList(cmd));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                        StringBuilder line = new StringBuilder();
                        int c;
                        while ((c = reader.read()) != -1) {
                            if (c != '\n' && c != '\r') {
                                line.append((char) c);
                            } else if (line.length() > 0) {
                                progress(handler, line.toString(), output);
                                line.setLength(0);
                            }
                        }
                        if (line.length() > 0) {
                            progress(handler, line.toString(), output);
                        }
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e).append('\n');
                    success = false;
                }
                final boolean ok = success;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private void progress(final ExecuteBinaryResponseHandler handler, final String line, StringBuilder output) {
        output.append(line).append('\n');
        post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(line);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
