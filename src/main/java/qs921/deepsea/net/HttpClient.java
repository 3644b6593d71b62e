/*
 * Posts an ApiRequest's form parameters, URL-encoded as UTF-8, to its base URL joined with the
 * request id. Each call runs on a new background thread and delivers the outcome to the callback
 * on the main looper. Any HTTP status, 4xx and 5xx included, goes to onResponse with the body read
 * from the matching stream; an IOException goes to onFailure with status -1. When set, the
 * "deepsea.server" system property overrides every request's base URL.
 */
package qs921.deepsea.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends an ApiRequest as a form POST on a background thread and answers on the main thread.
 * The system property "deepsea.server" (for example "http://127.0.0.1:8921/"), when set, is used
 * in place of the request's base URL: that is how runs reach the stand-in server.
 */
public class HttpClient {

    private static final String SERVER_PROPERTY = "deepsea.server";

    /**
     * Used for both connect and read, so a silent server fails each stage after about 15 seconds
     * with an IOException.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private static HttpClient instance;

    public interface ResponseCallback {
        /**
         * Any HTTP answer: its status, its body and the HTTP status message.
         */
        void onResponse(int statusCode, String response, String message);

        /**
         * No HTTP answer (no connection, time-out): statusCode is -1.
         */
        void onFailure(int statusCode, String errResponse, String message);
    }

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void commitRequestTask(final ApiRequest request, final ResponseCallback callback) {
        // Built on the caller's thread but bound to the main looper, so both callbacks run on the
        // UI thread whatever thread called this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(getUrl(request)).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The body is turned into bytes first because fixed-length streaming needs the
                    // exact byte count, which differs from the character count for non-ASCII
                    // values.
                    byte[] form = getForm(request).getBytes("UTF-8");
                    connection.setFixedLengthStreamingMode(form.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(form);
                    out.close();

                    final int statusCode = connection.getResponseCode();
                    final String message = connection.getResponseMessage();
                    // For status 400 and above the body is on the error stream, which may be null;
                    // in that case the body is empty.
                    InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    final String body = in == null ? "" : readText(in);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(statusCode, body, message);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, e.toString(), e.getMessage());
                        }
                    });
                } finally {
                    // Runs after the result has been posted, so the callbacks never touch the
                    // connection.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String getUrl(ApiRequest request) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            base = request.getBaseUrl();
        }
        // A base without a trailing slash gets one: "x" with id "sdk/init" gives "x/sdk/init", and
        // an empty base gives "/sdk/init".
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + request.getRequestID();
    }

    private static String getForm(ApiRequest request) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : request.getRequestFormParams().entrySet()) {
            // Parameters come in insertion order since ApiRequest keeps them in a LinkedHashMap.
            // URLEncoder turns a space into "+", so param "a b" becomes "param=a+b".
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // Decoding only after all bytes are collected keeps multi-byte UTF-8 characters that
            // straddle two 4096-byte reads intact.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
