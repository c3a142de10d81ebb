// Stand-in for PRDownloader's Progress: bytes received so far and the expected total
// (the Content-Length, or -1 when the server does not send one).
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
