// Stand-in for PRDownloader's DownloadRequest: one HTTP download into dirPath/fileName, run on
// its own background thread. Bytes go to a temp file in the same folder that is renamed to
// fileName only once complete. Every listener is called on the main thread.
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

public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /** Nothing pauses a download here, so this listener is never called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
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
        this.onDownloadListener = listener;
        PRDownloader.running.add(this);
        // Each request gets a new thread, while PRDownloader queues requests on its own executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
        // The id is the object's hashCode, while PRDownloader derives it from url, dirPath and
        // fileName, so equal requests share one id there.
        return hashCode();
    }

    /** Stops the download; it then reports onCancel. */
    void cancel() {
        cancelled = true;
    }

    private void download() {
        post(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null) {
                    onStartOrResumeListener.onStartOrResume();
                }
            }
        });
        File dir = new File(dirPath);
        dir.mkdirs();
        File temp = new File(dir, fileName + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final long total = connection.getContentLengthLong();
            long received = 0;
            // Each attempt writes the temp file from byte zero, while PRDownloader resumes a
            // partial file from where it stopped.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1 && !cancelled) {
                    out.write(buffer, 0, read);
                    received += read;
                    final Progress progress = new Progress(received, total);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onProgressListener != null) {
                                onProgressListener.onProgress(progress);
                            }
                        }
                    });
                }
            } finally {
                connection.disconnect();
            }
            if (cancelled) {
                temp.delete();
                finish(new Runnable() {
                    @Override
                    public void run() {
                        if (onCancelListener != null) {
                            onCancelListener.onCancel();
                        }
                    }
                });
                return;
            }
            if (!temp.renameTo(new File(dir, fileName))) {
                throw new IOException("Cannot save " + fileName);
            }
            finish(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onDownloadComplete();
                }
            });
        } catch (final IOException e) {
            temp.delete();
            finish(new Runnable() {
                @Override
                public void run() {
                    // Only a message is carried, while PRDownloader's Error also tells server
                    // errors from connection errors.
                    onDownloadListener.onError(new Error(e.toString()));
                }
            });
        }
    }

    private void finish(Runnable callback) {
        PRDownloader.running.remove(this);
        post(callback);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
