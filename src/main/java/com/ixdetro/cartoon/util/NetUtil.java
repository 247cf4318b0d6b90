/*
 * Answers network-state questions from the active NetworkInfo and makes blocking HTTP requests
 * with HttpURLConnection. Every request goes through open() for its timeouts. GET and POST bodies
 * go through readBody, which turns a non-2xx status into null. Errors are logged and returned as
 * null rather than thrown, and connections are always disconnected in finally. Android refuses
 * network calls on the main thread, so the request methods must run on a worker thread.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixdetro.volley.VolleyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Network state, and blocking HTTP calls for worker threads.
 */
public class NetUtil {

    private static final String tag = "NetUtil";
    /**
     * Applied separately to connecting and to each read, so a slow but steady response can take
     * longer in total.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Used both to encode the POST body and to decode response bodies.
     */
    private static final String CHARSET = "UTF-8";

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which then reads as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean hasConnection(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "wifi", "2g", "3g", "4g", "mobile" (another mobile kind) or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Without a connected active network the type is "none" before any subtype is checked.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any mobile subtype not listed here falls through to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }

    /**
     * Blocking GET. The body, or null when the request fails or the status is not 2xx.
     */
    public static String requestData(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("GET");
            // Returns null without reading when the status is outside 2xx.
            return readBody(conn);
        } catch (Exception e) {
            LogUtil.e(tag, "requestData failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Blocking form POST with the app's User-Agent and session header (as VolleyManager sends
     * them). The body, or null when the request fails or the status is not 2xx.
     */
    public static String requestPostData(Context context, String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Declares a form body with its charset so the server decodes the parameters as UTF-8.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            // Copies each header from VolleyManager.appHeaders() so these blocking calls send the
            // same headers as the Volley requests.
            for (Map.Entry<String, String> header : VolleyManager.appHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = VolleyManager.encodeParams(params).getBytes(CHARSET);
            // With a fixed length the body streams in one pass and Content-Length is set from the
            // byte count, not the character count.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            // The request body must be fully written and closed before readBody asks for the
            // response code.
            out.close();
            return readBody(conn);
        } catch (Exception e) {
            LogUtil.e(tag, "requestPostData failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Downloads url into exactly filePath (parent directories are created). Returns filePath,
     * or null on failure, when any partial file is removed.
     */
    public static String downloadFileToPath(Context context, String url, String filePath) {
        HttpURLConnection conn = null;
        File file = new File(filePath);
        try {
            conn = open(url);
            conn.setRequestMethod("GET");
            // The status is checked before the file is opened, so a failed response leaves no file
            // behind.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtil.e(tag, "downloadFileToPath status = " + code);
                return null;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // Creates all missing parent directories of filePath.
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            // FileOutputStream replaces any existing file at filePath.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The finally block closes both streams even when a read or write throws midway.
                out.close();
                in.close();
            }
            return filePath;
        } catch (Exception e) {
            LogUtil.e(tag, "downloadFileToPath failed: " + e);
            // Removes whatever part of the file was written before the error.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Only configures the connection; the request is sent when a response code or stream is first
     * requested.
     */
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        // Only 200 to 299 pass; for example, 204 is read as an empty body and 304 gives null.
        if (code < 200 || code >= 300) {
            LogUtil.e(tag, "status = " + code);
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole body is buffered in memory and decoded as UTF-8.
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
