package com.ixdetro.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Requests that web pages ask for, to any host, on a queue of their own. Only the caller's
 * headers are sent, never the app's session.
 */
public class VolleyManagerOther {

    private static final int ACTION_TIMEOUT_MS = 10 * 1000;

    private static RequestQueue sQueue;

    public static void init(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * GET with the params in the query string.
     */
    public static void get(String url, Map<String, String> params, Map<String, String> headers,
                           IVolleyListener listener) {
        sQueue.add(new VolleyManager.ListenerRequest(Request.Method.GET,
                VolleyManager.appendQuery(url, params), headers, null, listener));
    }

    /**
     * POST with the params as a form body, sent once.
     */
    public static void post(String url, Map<String, String> params, Map<String, String> headers,
                            IVolleyListener listener) {
        Request<String> request = new VolleyManager.ListenerRequest(Request.Method.POST, url,
                headers, params, listener);
        request.setRetryPolicy(new DefaultRetryPolicy(ACTION_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sQueue.add(request);
    }
}
