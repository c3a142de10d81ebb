// Stand-in for PRDownloader's Error: why a download failed, either an HTTP error status from the
// server or a connection / file problem.
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;
    private final String message;

    Error(boolean serverError, boolean connectionError, int responseCode, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    /** The HTTP status for a server error, otherwise 0. */
    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "com.downloader.Error{server=" + serverError + ", connection=" + connectionError
                + ", code=" + responseCode + ", message=" + message + "}";
    }
}
