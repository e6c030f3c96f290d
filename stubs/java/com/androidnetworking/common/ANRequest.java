// Stand-in for Fast Android Networking, written for this project: only what the app calls.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request (GET, POST, PUT or download) run with HttpURLConnection on a daemon worker
 * thread. Every answer, progress included, is posted to the main looper.
 *
 * <p>If the system property {@code androidnetworking.host} (e.g. {@code http://127.0.0.1:8080})
 * is set and non-empty, it replaces each URL's scheme, host and port; path and query are kept, and
 * the original host is sent in the {@code X-Forwarded-Host} header.
 */
public final class ANRequest {

    static final String HOST_PROPERTY = "androidnetworking.host";
    private static final int TIMEOUT_MS = 30_000;
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(4, task -> {
        Thread thread = new Thread(task, "android-networking");
        thread.setDaemon(true);
        return thread;
    });

    private final String method;
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Map<String, String> bodyParameters;
    private DownloadProgressListener progressListener;

    private ANRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        bodyParameters = new LinkedHashMap<>(builder.bodyParameters);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        WORKERS.execute(() -> {
            try {
                JSONObject response = new JSONObject(fetchText());
                onMain(() -> listener.onResponse(response));
            } catch (Exception e) {
                ANError error = toError(e);
                onMain(() -> listener.onError(error));
            }
        });
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        WORKERS.execute(() -> {
            try {
                JSONArray response = new JSONArray(fetchText());
                onMain(() -> listener.onResponse(response));
            } catch (Exception e) {
                ANError error = toError(e);
                onMain(() -> listener.onError(error));
            }
        });
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        WORKERS.execute(() -> {
            try {
                fetchFile();
                onMain(listener::onDownloadComplete);
            } catch (Exception e) {
                ANError error = toError(e);
                onMain(() -> listener.onError(error));
            }
        });
    }

    /** Runs the request on the calling thread and returns the body as UTF-8 text. */
    String fetchText() throws IOException, ANError {
        HttpURLConnection connection = open();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body, -1, null);
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** Runs the download on the calling thread, saving the body to new File(dirPath, fileName). */
    void fetchFile() throws IOException, ANError {
        if (dirPath == null || fileName == null) {
            throw new ANError("Not a download request: " + url, 0);
        }
        HttpURLConnection connection = open();
        File file = new File(dirPath, fileName);
        try (InputStream in = connection.getInputStream()) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out, connection.getContentLengthLong(), progressListener);
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Sends the request; a status >= 400 becomes an ANError carrying that status. */
    private HttpURLConnection open() throws IOException, ANError {
        URL original = new URL(url);
        String host = System.getProperty(HOST_PROPERTY);
        boolean redirected = host != null && !host.isEmpty();
        URL target = redirected ? rewrite(original, host) : original;

        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(method);
        if (redirected) {
            connection.setRequestProperty("X-Forwarded-Host", original.getHost());
        }
        if (!method.equals("GET")) {
            byte[] body = formBody(bodyParameters).getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        if (status >= 400) {
            connection.disconnect();
            throw new ANError("HTTP " + status + " for " + method + " " + target, status);
        }
        return connection;
    }

    /** Keeps the path and query of url, under the scheme, host and port of host. */
    static URL rewrite(URL url, String host) throws IOException {
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return new URL(base + url.getFile());
    }

    /** key=value pairs joined by '&', both sides URL-encoded as UTF-8; a null value is sent empty. */
    static String formBody(Map<String, String> parameters) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = parameter.getValue() == null ? "" : parameter.getValue();
            body.append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    private static void copy(InputStream in, OutputStream out, long total,
                             DownloadProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
            done += read;
            if (listener != null) {
                long bytes = done;
                onMain(() -> listener.onProgress(bytes, total));
            }
        }
    }

    private static ANError toError(Exception e) {
        return e instanceof ANError ? (ANError) e : new ANError(e.toString(), e);
    }

    private static void onMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Collects one request's settings; build() makes the request. */
    public static final class Builder {

        private final String method;
        private final String url;
        private final String dirPath;
        private final String fileName;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        /** A GET, POST or PUT request. */
        public Builder(String method, String url) {
            this(method, url, null, null);
        }

        /** A download (GET) saved to new File(dirPath, fileName). */
        public Builder(String url, String dirPath, String fileName) {
            this("GET", url, dirPath, fileName);
        }

        private Builder(String method, String url, String dirPath, String fileName) {
            this.method = method;
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /** Sent form-encoded by POST and PUT; ignored by GET and downloads. */
        public Builder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        /** Accepted for compatibility; has no effect. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        /** Accepted for compatibility; has no effect. */
        public Builder setTag(Object tag) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
