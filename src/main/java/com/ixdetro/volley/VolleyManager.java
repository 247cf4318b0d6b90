package com.ixdetro.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's requests to its server. Every request carries the User-Agent and, once logged in,
 * the session header.
 */
public class VolleyManager {

    private static final String SESSION_HEADER = "X-Transmission-Session-Id";
    /**
     * POST and DELETE change state on the server, so they are sent once, never retried.
     */
    private static final int ACTION_TIMEOUT_MS = 10 * 1000;

    private static RequestQueue sQueue;
    private static String sUserAgent;
    private static String sSession;

    public static void init(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    public static void setSession(String session) {
        sSession = session;
    }

    public static String getSession() {
        return sSession;
    }

    /**
     * GET with the params in the query string.
     */
    public static void get(String url, RequestParams params, IVolleyListener listener) {
        sQueue.add(new ListenerRequest(Request.Method.GET, appendQuery(url, toMap(params)),
                appHeaders(), null, listener));
    }

    /**
     * POST with the params as a form body.
     */
    public static void post(String url, RequestParams params, IVolleyListener listener) {
        Request<String> request = new ListenerRequest(Request.Method.POST, url, appHeaders(),
                toMap(params), listener);
        request.setRetryPolicy(new DefaultRetryPolicy(ACTION_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sQueue.add(request);
    }

    /**
     * DELETE with the params in the query string.
     */
    public static void delete(String url, RequestParams params, IVolleyListener listener) {
        Request<String> request = new ListenerRequest(Request.Method.DELETE,
                appendQuery(url, toMap(params)), appHeaders(), null, listener);
        request.setRetryPolicy(new DefaultRetryPolicy(ACTION_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sQueue.add(request);
    }

    /**
     * The User-Agent and, once logged in, the session header that every request carries.
     */
    public static Map<String, String> appHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sUserAgent)) {
            headers.put("User-Agent", sUserAgent);
        }
        if (!TextUtils.isEmpty(sSession)) {
            headers.put(SESSION_HEADER, sSession);
        }
        return headers;
    }

    private static Map<String, String> toMap(RequestParams params) {
        return params == null ? null : params.getParams();
    }

    /**
     * url plus the URL-encoded params, after '?' or, if the url already has a query, after '&'.
     */
    static String appendQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + encodeParams(params);
    }

    /**
     * The params URL-encoded as key=value pairs joined by '&' (a form body or a query string).
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * A string request that hands the listener the NetworkResponse it was parsed from, and then
     * calls onFinish. Bodies without a charset are read as UTF-8. Nothing is cached, so every
     * request reaches the server and is answered once.
     */
    static class ListenerRequest extends StringRequest {
        private final Map<String, String> mHeaders;
        private final Map<String, String> mParams;
        private final IVolleyListener mVolleyListener;
        private volatile NetworkResponse mNetworkResponse;

        ListenerRequest(int method, String url, Map<String, String> headers,
                        Map<String, String> params, IVolleyListener listener) {
            super(method, url, null, null);
            mHeaders = headers;
            mParams = params;
            mVolleyListener = listener;
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return mHeaders == null ? super.getHeaders() : mHeaders;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            mNetworkResponse = response;
            String parsed;
            try {
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            if (mVolleyListener != null) {
                mVolleyListener.onResponse(response, mNetworkResponse);
                mVolleyListener.onFinish();
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            if (mVolleyListener != null) {
                mVolleyListener.onErrorResponse(error, error == null ? null : error.networkResponse);
                mVolleyListener.onFinish();
            }
        }
    }
}
