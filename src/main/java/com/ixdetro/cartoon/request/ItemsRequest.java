/*
 * Pages through a list endpoint. Each requestItems call sends a GET with skip and limit values and
 * parses the JSON array under mArrayKey into beans of mCls. The offset then advances by the number
 * of beans received. mRequesting drops any call made while a request is in flight, and onFinish
 * clears it again. The listener hears about the start, then failure or success, then the finish.
 * resetRequestParams restarts paging from offset zero.
 */
package com.ixdetro.cartoon.request;

import android.content.Context;

import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.RequestParams;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.List;

public class ItemsRequest<T extends ItemBean> {

    private static final String sKeyLimit = "limit";
    private static final String sKeySkip = "skip";
    /**
     * Page size sent as the limit parameter on every request.
     */
    private static final int sValueLimit = 30;

    private static final String tag = "ItemsRequest";
    protected Context mContext;
    protected OnRequestListener mListener;
    protected Class<T> mCls;
    protected String mArrayKey;
    protected String mRequestURL;
    protected boolean mRequesting = false;
    /**
     * Offset of the next page. After pages of 30 and then 12 items, it is 42.
     */
    protected int mSkip = 0;
    protected RequestParams mRequestParams;

    public ItemsRequest(Context context, Class<T> cls, String url, RequestParams params,
                        String key) {
        mContext = context;
        mCls = cls;
        mRequestURL = url;
        mRequestParams = params;
        mArrayKey = key;
    }

    public void setRequestURL(String url) {
        mRequestURL = url;
    }

    public void setOnRequestListener(OnRequestListener listener) {
        mListener = listener;
    }

    /**
     * Only logs the argument; no field changes.
     */
    public void configRequestParams(RequestParams params) {
        LogUtil.i(tag, "configRequestParams params = " + params);
    }

    /**
     * The counter always resets. The skip and limit entries are rewritten only when params exist.
     */
    public void resetRequestParams() {
        mSkip = 0;
        if (mRequestParams != null) {
            mRequestParams.put(sKeySkip, "" + mSkip);
            mRequestParams.put(sKeyLimit, sValueLimit + "");
        }
    }

    public void resetRequestUrl(String url) {
        mRequestURL = url;
    }

    public void requestItems(boolean isAdapterRequest) {
        LogUtil.i(tag, "mRequestURL = " + mRequestURL + " mRequesting = " + mRequesting);
        // Adapter-driven calls need params to page. Without them the call ends before mRequesting
        // or the listener is touched.
        if (isAdapterRequest && mRequestParams == null) {
            LogUtil.e(tag, "isAdapterRequest = " + isAdapterRequest + " mRequestParams is null cancel");
            return;
        }
        // A call during an in-flight request returns without any callback.
        if (!mRequesting) {
            mRequesting = true;

            if (mRequestParams != null) mRequestParams.printParams();

            // The stored entries are overwritten so each page asks from the current mSkip.
            if (mRequestParams != null) {
                mRequestParams.put(sKeySkip, "" + mSkip);
                mRequestParams.put(sKeyLimit, sValueLimit + "");
            }
            mRequesting = true;

            if (mListener != null) mListener.onRequestStart();

            VolleyManager.get(mRequestURL, mRequestParams,
                    new IVolleyListener() {

                        @Override
                        public void onFinish() {
                            // Clearing the flag here lets the next requestItems call proceed.
                            mRequesting = false;

                            if (mListener != null) mListener.onRequestFinish();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error, NetworkResponse networkResponse) {
                            LogUtil.i(tag, "onFailure e = " + (error == null ? "null" : error.getMessage()));
                            if (mListener != null) {
                                // A null error is reported as the text "null" with no network
                                // response.
                                mListener.onRequestFailed(error == null ? "null" : error.toString(),
                                        error == null ? null : error.networkResponse);
                            }
                        }

                        @Override
                        public void onResponse(String response, NetworkResponse headers) {
                            // A response that JSONParseManager marks as failed goes to
                            // onRequestFailed with the raw text, and mSkip is unchanged.
                            if (JSONParseManager.responseIsFailed(mContext, response)) {
                                if (mListener != null) {
                                    mListener.onRequestFailed(response, headers);
                                }
                                return;
                            }
                            List<T> list = JSONParseManager.getItems(mCls,
                                    response, mArrayKey);
                            LogUtil.i(tag, "response size = "
                                    + (list == null ? "null" : list.size()));
                            // A null list counts as failure. An empty list counts as success, and
                            // mSkip stays the same.
                            if (list == null) {
                                if (mListener != null) {
                                    mListener.onRequestFailed(response, headers);
                                }
                            } else {
                                mSkip += list.size();
                                if (mListener != null) {
                                    mListener.onRequestSuccessed(list, response);
                                }
                            }
                        }

                    });
        }
    }

    /**
     * Callbacks reporting the progress and outcome of one requestItems call.
     */
    public interface OnRequestListener<T> {
        void onRequestStart();

        void onRequestFinish();

        void onRequestFailed(String response, NetworkResponse headers);

        void onRequestSuccessed(List<T> list, String response);
    }
}
