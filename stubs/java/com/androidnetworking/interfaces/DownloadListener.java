// Stand-in for Fast Android Networking, written for this project: only what the app calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Called on the main thread once the file is saved, or with the error. */
public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError anError);
}
