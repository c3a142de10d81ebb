// Stand-in for PRDownloader's DownloadRequest: one HTTP(S) download into dirPath/fileName,
// run on its own background thread. Bytes go to a temp file in the same folder that is renamed
// to fileName only once complete. Every listener is called on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final int MAX_REDIRECTS = 5;
    private static final long PROGRESS_INTERVAL_MS = 50;

    private enum State { NEW, RUNNING, COMPLETED, CANCELLED }

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    private int id;
    private State state = State.NEW;
    private Thread worker;
    private HttpURLConnection connection;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download on a background thread; may be called from any thread. */
    public int start(OnDownloadListener listener) {
        synchronized (this) {
            if (state != State.NEW) {
                return id;
            }
            this.onDownloadListener = listener;
            this.id = nextId.getAndIncrement();
            this.state = State.RUNNING;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runDownload();
                }
            }, "PRDownloader-" + id);
            worker.setDaemon(true);
        }
        PRDownloader.added(this);
        worker.start();
        return id;
    }

    public int getDownloadId() {
        return id;
    }

    /** Stops the download if it is still running; it then reports onCancel. */
    void cancel() {
        HttpURLConnection open;
        Thread thread;
        synchronized (this) {
            if (state != State.RUNNING) {
                return;
            }
            state = State.CANCELLED;
            open = connection;
            thread = worker;
        }
        if (thread != null) {
            thread.interrupt();
        }
        if (open != null) {
            open.disconnect(); // unblocks a pending socket read
        }
    }

    private synchronized boolean isCancelled() {
        return state == State.CANCELLED;
    }

    private void runDownload() {
        File temp = null;
        try {
            post(new Runnable() {
                @Override
                public void run() {
                    if (onStartOrResumeListener != null) {
                        onStartOrResumeListener.onStartOrResume();
                    }
                }
            });

            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("Cannot create folder " + dir);
            }
            File target = new File(dir, fileName);

            HttpURLConnection conn = open(url);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                conn.disconnect();
                finishWithError(new Error(true, false, code, "HTTP " + code + " for " + url));
                return;
            }

            final long total = conn.getContentLengthLong();
            temp = File.createTempFile(fileName + ".download-", ".temp", dir);
            long received = 0;
            long lastPost = 0;
            long lastPostedBytes = 0;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        lastPostedBytes = received;
                        postProgress(received, total);
                    }
                }
            } finally {
                conn.disconnect();
            }

            synchronized (this) {
                if (state == State.RUNNING) {
                    state = State.COMPLETED; // from here on cancel() has no effect
                }
            }
            if (isCancelled()) {
                finishCancelled(temp);
                return;
            }
            if (total >= 0 && received != total) {
                throw new IOException("Connection closed after " + received + " of " + total + " bytes");
            }
            if (received > lastPostedBytes) {
                postProgress(received, total); // always report the final byte count
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            temp = null;
            PRDownloader.removed(this);
            post(new Runnable() {
                @Override
                public void run() {
                    if (onDownloadListener != null) {
                        onDownloadListener.onDownloadComplete();
                    }
                }
            });
        } catch (Exception e) {
            if (isCancelled()) {
                finishCancelled(temp);
            } else {
                deleteQuietly(temp);
                finishWithError(new Error(false, true, 0, String.valueOf(e)));
            }
        }
    }

    private HttpURLConnection open(String address) throws IOException {
        URL current = new URL(address);
        for (int i = 0; ; i++) {
            HttpURLConnection conn = (HttpURLConnection) current.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Redirects are followed here so that http <-> https hops work too.
            conn.setInstanceFollowRedirects(false);
            synchronized (this) {
                if (state == State.CANCELLED) {
                    throw new IOException("cancelled");
                }
                connection = conn;
            }
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && i < MAX_REDIRECTS) {
                conn.disconnect();
                current = new URL(current, location);
                continue;
            }
            return conn;
        }
    }

    private void postProgress(long current, long total) {
        final Progress progress = new Progress(current, total);
        post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null && !isCancelled()) {
                    onProgressListener.onProgress(progress);
                }
            }
        });
    }

    private void finishWithError(final Error error) {
        synchronized (this) {
            if (state == State.RUNNING) {
                state = State.COMPLETED;
            }
        }
        if (isCancelled()) {
            finishCancelled(null);
            return;
        }
        PRDownloader.removed(this);
        post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) {
                    onDownloadListener.onError(error);
                }
            }
        });
    }

    private void finishCancelled(File temp) {
        deleteQuietly(temp);
        PRDownloader.removed(this);
        post(new Runnable() {
            @Override
            public void run() {
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            }
        });
    }

    private static void deleteQuietly(File file) {
        if (file != null) {
            file.delete();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
