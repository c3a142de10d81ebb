// Stand-in for PRDownloader's OnStartOrResumeListener: called when the download starts, on the main thread.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
