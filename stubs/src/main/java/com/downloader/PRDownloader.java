// Stand-in for PRDownloader's PRDownloader entry point: starts HTTP downloads and cancels the
// running ones.
package com.downloader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PRDownloader {

    static final Set<DownloadRequest> running = ConcurrentHashMap.newKeySet();

    private PRDownloader() {
    }

    /**
     * No initialize call is needed first, unlike PRDownloader.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Cancels every download still running; each one then reports onCancel. */
    public static void cancelAll() {
        for (DownloadRequest request : running) {
            request.cancel();
        }
    }
}
