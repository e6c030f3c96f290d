// Stand-in for Fast Android Networking, written for this project: only what the app calls.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

/** Entry point: each method starts a request builder. */
public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Nothing to set up: requests share one small worker pool. */
    public static void initialize(Context context) {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder put(String url) {
        return new ANRequest.Builder("PUT", url);
    }

    /** A GET whose body is saved to new File(dirPath, fileName). */
    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(url, dirPath, fileName);
    }
}
