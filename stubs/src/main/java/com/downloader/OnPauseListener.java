// Stand-in for PRDownloader's OnPauseListener: called when a download is paused (this stand-in never pauses), on the main thread.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
