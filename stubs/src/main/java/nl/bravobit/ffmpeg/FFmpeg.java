// Stand-in for bravobit FFmpeg-Android's FFmpeg: runs a host ffmpeg binary (system property
// "ffmpeg.path", default /usr/bin/ffmpeg) with the caller's arguments on a background thread and
// reports to an ExecuteBinaryResponseHandler on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {

    /** System property that overrides where the ffmpeg binary is. */
    public static final String PATH_PROPERTY = "ffmpeg.path";
    private static final String DEFAULT_PATH = "/usr/bin/ffmpeg";

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when the ffmpeg binary exists and can be executed. */
    public boolean isSupported() {
        File binary = binary();
        return binary.isFile() && binary.canExecute();
    }

    /** Runs ffmpeg with exactly these arguments; stdin is /dev/null, stderr goes with stdout. */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runBinary(cmd, handler);
            }
        }, "FFmpeg");
        thread.setDaemon(true);
        thread.start();
    }

    private static File binary() {
        String path = System.getProperty(PATH_PROPERTY);
        return new File(path == null || path.isEmpty() ? DEFAULT_PATH : path);
    }

    private void runBinary(String[] cmd, final ExecuteBinaryResponseHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });

        StringBuilder output = new StringBuilder();
        boolean success = false;
        try {
            List<String> command = new ArrayList<>();
            command.add(binary().getPath());
            if (cmd != null) {
                for (String arg : cmd) {
                    command.add(arg);
                }
            }
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            File devNull = new File("/dev/null");
            if (devNull.exists()) {
                builder.redirectInput(ProcessBuilder.Redirect.from(devNull));
            }
            Process process = builder.start();
            if (!devNull.exists()) {
                process.getOutputStream().close();
            }

            try (Reader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\n' || c == '\r') {
                        emitLine(line, output, handler);
                    } else {
                        line.append((char) c);
                    }
                }
                emitLine(line, output, handler);
            }
            success = process.waitFor() == 0;
        } catch (Exception e) {
            if (output.length() > 0) {
                output.append('\n');
            }
            output.append(e.toString());
        }

        final String allOutput = output.toString();
        final boolean ok = success;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onSuccess(allOutput);
                } else {
                    handler.onFailure(allOutput);
                }
                handler.onFinish();
            }
        });
    }

    private void emitLine(StringBuilder line, StringBuilder output,
                          final ExecuteBinaryResponseHandler handler) {
        if (line.length() == 0) {
            return; // "\r\n" and blank lines carry nothing
        }
        final String text = line.toString();
        line.setLength(0);
        if (output.length() > 0) {
            output.append('\n');
        }
        output.append(text);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(text);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
