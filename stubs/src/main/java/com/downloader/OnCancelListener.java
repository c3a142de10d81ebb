// Stand-in for PRDownloader's OnCancelListener: called when a download is cancelled, on the main thread.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
