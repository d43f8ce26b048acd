package com.tordatia.merchant;

import android.content.Context;
import android.os.Build;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fire-and-forget diagnostic reporter. Sends an event with its text to the
 * log endpoint on a background thread. Best-effort only:
 * any failure here must never affect the app.
 */
abstract class AppLogger {

    private static final String ENDPOINT = "https://shop-backend.example/api/pub/applog";

    private static String enc(String s) {
        try {
            // Null is sent as an empty value.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static Thread sendLog(Context context, String event, String text) {

        // The applog.endpoint system property points the reports elsewhere, such as at this machine.
        String url = System.getProperty("applog.endpoint", ENDPOINT)
                + "?e=" + enc(event)
                + "&v=" + enc(getAppVersion(context))
                + "&sdk=" + Build.VERSION.SDK_INT
                + "&dev=" + enc(Build.MANUFACTURER + " " + Build.MODEL)
                + "&x=" + enc(text == null ? "" : (text.length() > 3000 ? text.substring(0, 3000) : text));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Each timeout is 5 seconds, so a dead endpoint cannot hold the thread for
                    // long.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Reading the status code sends the request; the body is never read.
                    conn.getResponseCode();
                } catch (Exception ignored) {
                    // swallow everything: diagnostics must be invisible to the user
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        t.start();
        // Returned so a caller such as the crash handler can wait on it.
        return t;
    }

    private static String getAppVersion(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // "?" marks a version that could not be read.
            return "?";
        }
    }
}
