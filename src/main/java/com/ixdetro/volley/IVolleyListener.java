package com.ixdetro.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * Result of a Volley request, called on the main thread: onResponse or onErrorResponse, then
 * onFinish.
 */
public interface IVolleyListener {
    /**
     * @param response        the body
     * @param networkResponse status code and headers of the reply
     */
    void onResponse(String response, NetworkResponse networkResponse);

    /**
     * @param networkResponse the error's reply, null when none arrived
     */
    void onErrorResponse(VolleyError error, NetworkResponse networkResponse);

    void onFinish();
}
