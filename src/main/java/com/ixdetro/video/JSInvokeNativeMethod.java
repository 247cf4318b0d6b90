/*
 * Exposed to page JavaScript as a bridge object; it lets a page log, show toasts, read a device id
 * and its page URL, report results to an EventListener, and send HTTP GET or POST requests through
 * VolleyManagerOther. request() turns its JSON header and parameter strings into maps and adds
 * cookies as a Cookie header. It sends the response body back into the page by calling the page's
 * global parse function, and reports errors through failed().
 */
package com.ixdetro.video;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.VolleyManagerOther;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JSInvokeNativeMethod {

    private static final String tag = "JSInvokeNativeMethod";
    private WebView mWebView;
    private Context mContext;
    /**
     * May be null or replaced later through setEventListener; every callback checks it before use.
     */
    private EventListener mListener;
    private String mPageURL;

    public static interface EventListener {
        public void completed(String msg);
        public void successed(String msg);
        public void failed(String msg);
    }

    public JSInvokeNativeMethod(Context context, WebView wv, String pageurl,
            EventListener listener) {
        mContext = context;
        mWebView = wv;
        mListener = listener;
        mPageURL = pageurl;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public boolean logObj(Object obj) {
        LogUtil.i(tag, "Web_LOG:" + obj);
        return true;
    }

    @JavascriptInterface
    public boolean log(String log) {
        LogUtil.i(tag, "Web_LOG:" + log);
        return true;
    }

    @JavascriptInterface
    public boolean completed(String msg) {
        // All three result methods log with the same "complete:" prefix, so the log alone does not
        // tell them apart.
        log("complete: msg" + msg);
        if (mListener != null) {
            mListener.completed(msg);
        }
        return true;
    }

    @JavascriptInterface
    public boolean successed(String msg) {
        log("complete: msg" + msg);
        if (mListener != null) {
            mListener.successed(msg);
        }
        return true;
    }

    @JavascriptInterface
    public boolean failed(String msg) {
        log("complete: msg" + msg);
        if (mListener != null) {
            mListener.failed(msg);
        }
        return true;
    }

    @JavascriptInterface
    public String did() {
        // Falls back to an empty string when there is no context.
        String did = "";
        if (mContext != null) {
            did = DeviceUtil.getUniqueID(mContext);
        }
        return did;
    }

    @JavascriptInterface
    public boolean toast(String string) {
        if (mContext != null) {
            ToastUtil.showToast(mContext, string);
        }
        return true;
    }

    @JavascriptInterface
    public String getPageURL() {
        return mPageURL;
    }

    private HashMap<String, String> json2Map(String string) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A null, empty or unparsable string yields an empty map; values go through optString, so
        // numbers and nested objects arrive in their string form.
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.optString(key);
                    map.put(key, value);
                    LogUtil.i(tag, "key = " + key + " value = " + value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    @JavascriptInterface
    public boolean request(String method, String url, String param,
            String headers, String cookies) {
        HashMap<String, String> headersMap = json2Map(headers);
        HashMap<String, String> params = json2Map(param);

        if (!TextUtils.isEmpty(cookies)) {
            // The cookies argument replaces any "Cookie" entry that came from the headers JSON.
            headersMap.put("Cookie", cookies);
        }

        LogUtil.i(tag, "method = " + method);
        LogUtil.i(tag, "url = " + url);
        LogUtil.i(tag, "param = " + param);
        LogUtil.i(tag, "headers = " + headers);
        // Only whether cookies are present is logged, not their value.
        LogUtil.i(tag, "cookies present = " + !TextUtils.isEmpty(cookies));

        IVolleyListener volleyListener = new IVolleyListener() {
            @Override
            public void onFinish() {
                LogUtil.i(tag, "onFinish");
            }

            @Override
            public void onErrorResponse(VolleyError response,
                    NetworkResponse networkResponse) {
                LogUtil.i(tag, "onErrorResponse response = " + response);
                // Errors go back through failed(), so the EventListener rather than the page
                // learns about them.
                failed(String.valueOf(response));
            }

            @Override
            public void onResponse(String response,
                    NetworkResponse networkResponse) {
                LogUtil.i(tag, "onResponse response = " + response);
                // The body reaches parse() as a string that only JSON.parse reads, never as
                // script; a javascript: URL is percent-decoded before it runs, so each '%' goes in
                // as a unicode escape.
                mWebView.loadUrl("javascript:parse(JSON.parse("
                        + JSONObject.quote(response).replace("%", "\\u0025") + "))");
            }
        };

        // A null or empty method, or "get" in any case, sends a GET; every other value, such as
        // "PUT", sends a POST.
        if (TextUtils.isEmpty(method) || method.equalsIgnoreCase("get")) {
            VolleyManagerOther.get(url, params, headersMap, volleyListener);
        } else {
            VolleyManagerOther.post(url, params, headersMap, volleyListener);
        }

        // Returns once the request is queued; the result arrives later through parse() in the page
        // or through failed().
        return true;
    }
}
