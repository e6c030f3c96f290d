// Stand-in for Fast Android Networking, written for this project: only what the app calls.
package com.androidnetworking.interfaces;

/** Called on the main thread as bytes arrive; totalBytes is -1 when the server gives no length. */
public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
