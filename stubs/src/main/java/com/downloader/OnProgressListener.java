// Stand-in for PRDownloader's OnProgressListener: called as bytes arrive, on the main thread.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
