// Stand-in for PRDownloader's PRDownloader entry point: starts HTTP(S) downloads and cancels the
// running ones.
package com.downloader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PRDownloader {

    private static final Set<DownloadRequest> running = new LinkedHashSet<>();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Cancels every download still running; each one then reports onCancel. */
    public static void cancelAll() {
        List<DownloadRequest> toCancel;
        synchronized (running) {
            toCancel = new ArrayList<>(running);
        }
        for (DownloadRequest request : toCancel) {
            request.cancel();
        }
    }

    static void added(DownloadRequest request) {
        synchronized (running) {
            running.add(request);
        }
    }

    static void removed(DownloadRequest request) {
        synchronized (running) {
            running.remove(request);
        }
    }
}
