package com.ixdetro.volley;

import com.ixdetro.cartoon.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in insertion order. Putting a key again replaces its value.
 */
public class RequestParams {
    private static final String tag = "RequestParams";

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * Logs the parameter names (values may hold tokens).
     */
    public void printParams() {
        LogUtil.i(tag, "params = " + mParams.keySet());
    }

    Map<String, String> getParams() {
        return mParams;
    }
}
